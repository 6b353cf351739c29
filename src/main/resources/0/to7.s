:door=0
0/7
1/0.s
