:door=0
0/5
1/0.s
