:door=5
0/0
1/0.s
