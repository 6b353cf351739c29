:door=4
0/0
1/0.s
