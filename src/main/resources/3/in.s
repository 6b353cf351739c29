:door=1
0/3
1/0.s
