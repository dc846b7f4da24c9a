#!/usr/bin/env python3
"""AARs and Android resources for a Maven build, with aapt2 from Debian's package aapt.
usage: android_res.py BASEDIR OUT FRAMEWORK_RES EXTRA_PACKAGES
Reads  BASEDIR/src/main/{AndroidManifest.xml,res,assets} and the AARs that Maven copied to OUT/aar-files (their
       res and assets).
Writes OUT/classes                 the AARs' classes.jar and libs/*.jar, unpacked (javac, kotlinc, surefire see them)
       OUT/generated-sources/r     R.java: the manifest's package and EXTRA_PACKAGES (comma-separated) get every
                                      id; each AAR's package gets the ids its R.txt names; all final
       OUT/android/resources.ap_   the linked resources, and
       OUT/test-classes/com/android/tools/test_config.properties, which points Robolectric at them."""
import io, os, re, shutil, subprocess, sys, zipfile, xml.etree.ElementTree as ET

base, T, android_jar, extra = sys.argv[1], sys.argv[2], sys.argv[3], [p for p in sys.argv[4].split(',') if p]
AAPT2 = os.environ.get('AAPT2', 'aapt2')
aar_dir, gen, out = f'{T}/aar', f'{T}/generated-sources/r', f'{T}/android'
for d in (aar_dir, gen, f'{out}/compiled'):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)

def run(*cmd):
    subprocess.run(cmd, check=True)

def expand_macros(res):
    """Debian's aapt2 (Android 10) knows no <macro> (Material 1.6+): inline them."""
    files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    macros = {}
    for f in files:
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()))
    if not macros:
        return
    sub = lambda s: re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
    for _ in range(5):
        macros = {k: sub(v) for k, v in macros.items()}
    for f in files:
        s = open(f, encoding='utf-8').read()
        t = sub(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s))
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)

# 1. unpack each AAR: classes into OUT/classes, the rest into OUT/aar/<name>; compile its res
links, assets, symbols = [], [], {}   # symbols: package -> R.txt lines
for i, a in enumerate(sorted(os.listdir(f'{T}/aar-files'))):
    d = f'{aar_dir}/{a[:-4]}'
    with zipfile.ZipFile(f'{T}/aar-files/{a}') as z:
        for n in z.namelist():
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(z.read(n))) as j:
                    j.extractall(f'{T}/classes', [e for e in j.namelist() if e != 'META-INF/MANIFEST.MF'])
            elif n in ('AndroidManifest.xml', 'R.txt') or (n.startswith(('res/', 'assets/')) and not n.endswith('/')):
                z.extract(n, d)
    pkg = ET.parse(f'{d}/AndroidManifest.xml').getroot().get('package')
    if os.path.isfile(f'{d}/R.txt'):
        symbols.setdefault(pkg, []).extend(open(f'{d}/R.txt').read().splitlines())
    if os.path.isdir(f'{d}/res'):
        expand_macros(f'{d}/res')
        run(AAPT2, 'compile', '--dir', f'{d}/res', '-o', f'{out}/compiled/{i:03d}.zip')
        links += ['-R', f'{out}/compiled/{i:03d}.zip']
    if os.path.isdir(f'{d}/assets'):
        assets += ['-A', f'{d}/assets']
if os.path.isdir(f'{base}/src/main/res'):
    run(AAPT2, 'compile', '--dir', f'{base}/src/main/res', '-o', f'{out}/compiled/app.zip')
    links += ['-R', f'{out}/compiled/app.zip']   # overlays: the last wins, so the app's own res come last

# 2. link: the resource APK, R.java with every id for the app's package and EXTRA_PACKAGES, R.txt
manifest = f'{base}/src/main/AndroidManifest.xml'
app_pkg = ET.parse(manifest).getroot().get('package')
cmd = [AAPT2, 'link', '--auto-add-overlay', '-I', android_jar, '--manifest', manifest, '-o', f'{out}/resources.ap_',
       '--java', gen, '--output-text-symbols', f'{out}/R.txt'] + links
if extra:
    cmd += ['--extra-packages', ':'.join(extra)]
if os.path.isdir(f'{base}/src/main/assets'):
    cmd += ['-A', f'{base}/src/main/assets']
run(*cmd, *assets)

# 3. each AAR package's R class: the names of its R.txt, with the app's (final) ids
ids = {}
for line in open(f'{out}/R.txt'):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    ids[(typ, name)] = f'    public static final {kind} {name} = {value};'
written = 0
for pkg, lines in symbols.items():
    if pkg in (app_pkg, *extra):
        continue
    types = {}
    for line in lines:
        _, typ, name, _ = line.split(' ', 3)
        if (typ, name) in ids:
            types.setdefault(typ, {})[name] = ids[(typ, name)]
    if types:
        written += 1
        os.makedirs(f"{gen}/{pkg.replace('.', '/')}", exist_ok=True)
        with open(f"{gen}/{pkg.replace('.', '/')}/R.java", 'w') as f:
            f.write(f'package {pkg};\n\npublic final class R {{\n  private R() {{}}\n')
            for typ, fields in types.items():
                f.write(f'  public static final class {typ} {{\n    private {typ}() {{}}\n'
                        + '\n'.join(fields.values()) + '\n  }\n')
            f.write('}\n')

# 4. Robolectric 4.x reads com/android/tools/test_config.properties from the test class path
os.makedirs(f'{T}/test-classes/com/android/tools', exist_ok=True)
with open(f'{T}/test-classes/com/android/tools/test_config.properties', 'w') as f:
    f.write(f'android_resource_apk={out}/resources.ap_\nandroid_merged_manifest={manifest}\n'
            f'android_custom_package={app_pkg}\n')
print(f'android_res: {len(links) // 2 - 1} AARs with res; R for {app_pkg}, {extra} and {written} AAR packages')
