#!/usr/bin/env python3
"""Pins every resource defined in src/main/res to its id in the checked-in R.java (public.xml),
and declares every pinned id (ids.xml). Run from the repo root after adding resources."""
import os, re, glob
import xml.etree.ElementTree as ET
R = 'src/main/java/com/dorbefen/brivotia/R.java'
ids = {}
cur = None
for line in open(R):
    m = re.search(r'public static final class (\w+)', line)
    if m: cur = m.group(1); continue
    m = re.search(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and cur != 'styleable':
        ids[(cur, m.group(1))] = m.group(2)
defined = set()
res = 'src/main/res'
for d in sorted(os.listdir(res)):
    typ = d.split('-')[0]
    for f in sorted(glob.glob(os.path.join(res, d, '*'))):
        base = os.path.basename(f)
        if typ == 'values':
            if base in ('public.xml', 'ids.xml'): continue
            root = ET.parse(f).getroot()
            for el in root.iter():
                n = el.get('name')
                if not n: continue
                t = el.tag
                if t in ('string-array', 'integer-array'): t = 'array'
                elif t == 'item' and el.get('type'): t = el.get('type')
                elif t == 'declare-styleable' or t == 'item' or t in ('enum', 'flag'): continue
                defined.add((t, n.replace('.', '_')))
        else:
            n = base.split('.')[0]
            defined.add((typ, n))
            if typ == 'layout':
                for m in re.finditer(r'@\+id/(\w+)', open(f).read()):
                    defined.add(('id', m.group(1)))
# ids used in code
code_ids = set()
for f in glob.glob('src/main/java/com/dorbefen/**/*.java', recursive=True) + glob.glob('stubs/android/**/*.java', recursive=True):
    if f.endswith('R.java'): continue
    for m in re.finditer(r'\bR\.id\.(\w+)', open(f).read()):
        code_ids.add(('id', m.group(1)))
defined |= {k for k in code_ids if k in ids}
idnames = sorted(n for (t, n) in defined if t == 'id' and ('id', n) in ids)
with open(os.path.join(res, 'values', 'ids.xml'), 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in idnames: o.write('    <item type="id" name="%s"/>\n' % n)
    o.write('</resources>\n')
with open(os.path.join(res, 'values', 'public.xml'), 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Each resource keeps the id that the checked-in R.java gives it. -->\n<resources>\n')
    for (t, n) in sorted(defined, key=lambda k: ids.get(k, '')):
        if (t, n) in ids:
            o.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, ids[(t, n)]))
    o.write('</resources>\n')
missing = sorted(k for k in defined if k not in ids and k[0] != 'id')
if missing: print('not in R.java (unpinned):', missing)
