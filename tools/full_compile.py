#!/usr/bin/env python3
"""The whole tree compiled, errors listed per file (the work queue); never fails.
usage: full_compile.py BASEDIR OUT CLASSPATH KOTLINC_CLASSPATH
Kotlin first (kotlinc reads the Java sources), then javac over every .java with Kotlin's classes on the class path.
Writes OUT/full/kotlinc.log, OUT/full/javac.log and OUT/full/errors-by-file.txt."""
import collections, os, re, subprocess, sys

base, out, cp, kcp = sys.argv[1:5]
full = f'{out}/full'
os.makedirs(f'{full}/kclasses', exist_ok=True)
os.makedirs(f'{full}/classes', exist_ok=True)
roots = [f'{base}/src/main/java', f'{base}/stubs/main/java', f'{out}/generated-sources/r']
files = [os.path.join(d, f) for r in roots if os.path.isdir(r) for d, _, fs in os.walk(r) for f in fs]
kt = [f for f in files if f.endswith('.kt')]
java = [f for f in files if f.endswith('.java')]
open(f'{full}/java-files.txt', 'w').write('\n'.join(java))
with open(f'{full}/kotlinc.log', 'w') as log:
    subprocess.run(['java', '-Xmx4g', '-cp', kcp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-d', f'{full}/kclasses',
                    '-cp', cp, '-jvm-target', '17', '-api-version', '2.0', '-no-stdlib', '-no-reflect', '-nowarn',
                    '-Xnullability-annotations=@android.annotation:warn'] + kt + [r for r in roots if os.path.isdir(r)],
                   stdout=log, stderr=subprocess.STDOUT)
with open(f'{full}/javac.log', 'w') as log:
    subprocess.run(['javac', '-J-Xmx4g', '-d', f'{full}/classes', '-cp', f'{cp}:{full}/kclasses', '-encoding', 'UTF-8',
                    '-proc:none', '-nowarn', '-Xmaxerrs', '100000', '-XDshould-stop.ifError=FLOW',
                    f'@{full}/java-files.txt'], stdout=log, stderr=subprocess.STDOUT)
errors = collections.defaultdict(list)
for line in open(f'{full}/kotlinc.log', errors='replace'):
    m = re.match(r'(?:e: (?:file://)?)?([^: ]+\.kt):(\d+):\d+:? (?:error: )?(.*)', line)
    if m:
        errors[os.path.join(base, m.group(1))].append(f'{m.group(2)}: {m.group(3)}')
lines = open(f'{full}/javac.log', errors='replace').read().splitlines()
for i, line in enumerate(lines):
    m = re.match(r'(/[^:]+\.java):(\d+): error: (.*)', line)
    if m:
        msg = m.group(3)
        for nxt in lines[i + 1:i + 6]:   # javac's "symbol:" / "location:" lines
            if nxt.strip().startswith(('symbol:', 'location:')):
                msg += ' | ' + nxt.strip()
        errors[m.group(1)].append(f'{m.group(2)}: {msg}')
with open(f'{full}/errors-by-file.txt', 'w') as f:
    for path in sorted(errors):
        f.write(f'{os.path.relpath(path, base)}: {len(errors[path])} errors\n')
        for e in errors[path]:
            f.write(f'    {e}\n')
total = sum(len(v) for v in errors.values())
print(f'full compile: {total} errors in {len(errors)} files of {len(java) + len(kt)}; see {full}/errors-by-file.txt')
