:door=2
0/3
1/0.s
