# Stand-in data for the demo-data server (demo-data.example) that VQDemo lists: writes the text
# dumps cantor.xml (a Cantor dust: 256 points) and random1.xml to random4.xml (gaussian clusters
# with a fixed seed) into this folder.  Run: python3 make_sets.py
import os
import random

here = os.path.dirname(os.path.abspath(__file__))


def dump(name, points):
    with open(os.path.join(here, name), "w") as f:
        f.write("<!-- stand-in data of the demo-data server, written by make_sets.py -->\n<Dump>\n<StreamBegin/>\n")
        for x, y in points:
            f.write('<DoubleData value="%.4f %.4f"/>\n' % (x, y))
        f.write("<StreamEnd/>\n<EOS/>\n</Dump>\n")


def cantor(level):
    # left ends of the intervals that remain after `level` steps of removing middle thirds
    ends = [0.0]
    for k in range(1, level + 1):
        ends = [e for a in ends for e in (a, a + 2.0 / 3 ** k)]
    return ends


dump("cantor.xml", [(x, y) for x in cantor(4) for y in cantor(4)])

rnd = random.Random(1)
for i, (clusters, size, spread) in enumerate([(4, 50, 0.05), (8, 30, 0.04), (16, 15, 0.02), (3, 80, 0.15)], 1):
    centres = [(rnd.random(), rnd.random()) for _ in range(clusters)]
    dump("random%d.xml" % i, [(rnd.gauss(cx, spread), rnd.gauss(cy, spread)) for cx, cy in centres for _ in range(size)])
