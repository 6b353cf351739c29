:door=1
0/5
1/0.s
