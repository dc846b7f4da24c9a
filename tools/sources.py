#!/usr/bin/env python3
"""The sources in the build. usage: sources.py BASEDIR OUT
Copies src/main/java, less the paths that tools/out-of-build.txt lists (one path prefix under src/main/java a
line; '#' starts a comment; a line '+PATH' keeps PATH in although a prefix above covers it), and stubs/main/java
into OUT/src-main, which the pom names as the source directory;
and src/test/java, less the same paths (the tests of what is out), into OUT/src-test."""
import os, shutil, sys

base, out = sys.argv[1], sys.argv[2]
dest = f'{out}/src-main'
out_of_build = [l.split('#')[0].strip() for l in open(f'{base}/tools/out-of-build.txt')]
out_of_build = [l for l in out_of_build if l]
back_in = [l[1:].strip() for l in out_of_build if l.startswith('+')]
out_of_build = [l for l in out_of_build if not l.startswith('+')]
kept = left = 0
for dest, roots in ((dest, ('src/main/java', 'stubs/main/java')), (f'{out}/src-test', ('src/test/java',))):
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    for root in roots:
        for d, _, files in os.walk(f'{base}/{root}'):
            for f in files:
                rel = os.path.relpath(os.path.join(d, f), f'{base}/{root}')
                if (root.startswith('src/') and any(rel.startswith(p) for p in out_of_build)
                        and not any(rel.startswith(p) for p in back_in)):
                    left += 1
                    continue
                os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
                shutil.copy2(os.path.join(d, f), os.path.join(dest, rel))
                kept += 1
print(f'sources: {kept} files in the build, {left} left out (tools/out-of-build.txt)')
