H
