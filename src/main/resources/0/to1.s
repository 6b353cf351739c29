:door=0
0/1
1/0.s
