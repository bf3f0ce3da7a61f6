#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml and public.xml from what src/main/res defines.

Every id a layout creates with @+id/ is declared in ids.xml; every resource that res/ defines and that the
committed com.obbevia.celapp.tvf.activity.R names is pinned in public.xml to the id that R gives it, so the
numbers compiled into the code stay right. Run it after adding or removing a resource.
"""
import os, re, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, "src/main/res")
rjava = os.path.join(top, "src/main/java/com/obbevia/celapp/tvf/activity/R.java")

committed, kind = {}, None
for line in open(rjava):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)=0x(7f[0-9a-f]{6});", line)
    if m and kind != "styleable":
        committed[(kind, m.group(1))] = "0x" + m.group(2)

defined, ids = set(), set()
VALUE_TAGS = {"string", "color", "dimen", "style", "bool", "integer", "attr", "array", "string-array", "integer-array"}
for d in sorted(os.listdir(res)):
    kind = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        path = os.path.join(res, d, f)
        text = open(path, encoding="utf-8", errors="replace").read()
        if kind != "values":
            defined.add((kind, f.split(".")[0]))
        elif f not in ("public.xml", "ids.xml"):
            for tag, name in re.findall(r"<(\w[\w-]*)[^>]*\sname=\"([\w.]+)\"", text):
                if tag == "item":
                    t = re.search(r"<item[^>]*type=\"(\w+)\"[^>]*name=\"%s\"" % re.escape(name), text)
                    if t:
                        defined.add((t.group(1), name))
                elif tag in VALUE_TAGS:
                    defined.add(({"string-array": "array", "integer-array": "array"}.get(tag, tag), name))
        ids.update(re.findall(r"@\+id/(\w+)", text))

defined |= {("id", i) for i in ids}
with open(os.path.join(res, "values/ids.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(ids):
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write("</resources>\n")
with open(os.path.join(res, "values/public.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        key = (kind, name.replace(".", "_"))
        if key in committed:
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, committed[key]))
    out.write("</resources>\n")
print("pinned %d of %d defined resources" % (sum(1 for k, n in defined if (k, n.replace(".", "_")) in committed), len(defined)))
