:map=1
2李斯府
3/map,/1/tiles.png
44,0,10,6
89,19
7
