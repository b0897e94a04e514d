#!/usr/bin/env python3
"""Recompute the pom's compiler excludes: start from every first-commit file (plus all new files
and stubs), compile with javac, drop the source files that fail, repeat until clean.
New files that fail are left out too (and listed); files under stubs/ must always compile.
Usage: python3 tools/excludes.py [--write]   (in the repo root, after `mvn -q generate-sources` once)"""
import os, re, subprocess, sys, glob
FIRST = "6b3ac42ccb5385cd7ca0a65cf6ec6141302f9683"
root = os.getcwd()
first = set(p for p in subprocess.run(["git", "ls-tree", "-r", "--name-only", FIRST], capture_output=True, text=True).stdout.split() if p.endswith(".java"))
if not os.path.exists("target/cp.txt"):
    subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.includeScope=compile", "-Dmdep.outputFile=target/cp.txt"], check=True)
cp = open("target/cp.txt").read().strip() + ":target/classes-aar"
if not os.path.isdir("target/classes-aar"):
    os.makedirs("target/classes-aar")
    for j in glob.glob("target/aar/*/classes.jar"):
        subprocess.run(["unzip", "-qo", os.path.abspath(j)], cwd="target/classes-aar")
allsrc = sorted(set(glob.glob("src/main/java/**/*.java", recursive=True)))
stubs = sorted(glob.glob("stubs/**/*.java", recursive=True))
gen = sorted(glob.glob("target/generated-sources/r/**/*.java", recursive=True))
excluded = set()
newfail = set()
why = {}
for it in range(60):
    files = [f for f in allsrc if f not in excluded and f not in newfail] + stubs + gen
    open("target/closure-files.txt", "w").write("\n".join(files))
    r = subprocess.run(["javac", "-nowarn", "-proc:none", "-encoding", "UTF-8", "-source", "11", "-target", "11", "-Xmaxerrs", "100000",
                        "-d", "target/closure-out", "-cp", cp, "@target/closure-files.txt"], capture_output=True, text=True)
    bad = set()
    for m in re.finditer(r"^(\S+\.java):\d+: error: (.*)\n(?:.*\n)?(?:\s*\^\n)?(?:\s*(symbol:.*)\n)?", r.stderr, re.M):
        f = os.path.relpath(m.group(1), root)
        bad.add(f)
        if f not in why:
            why[f] = (m.group(2) + (" " + m.group(3).strip() if m.group(3) else "")).strip()
    if not bad:
        if r.returncode != 0:
            print(r.stderr[-3000:]); sys.exit(1)
        break
    for b in bad:
        if b in first or b.startswith("src/main/java/"):
            excluded.add(b)
        else:
            newfail.add(b)
    print(f"round {it}: {len(bad)} failing, excluded {len(excluded)}, new/stub failing {len(newfail)}", flush=True)
if newfail:
    print("NEW OR STUB FILES THAT FAIL (fix them):"); [print("  " + f) for f in sorted(newfail)]
    open("target/closure-newfail.txt", "w").write(r.stderr)
newex = sorted(f for f in excluded if f not in first)
if newex:
    print("NEW files excluded (they fail now; they come in when what they need compiles):"); [print("  " + f + ": " + why.get(f, "?")) for f in newex]
keep = len([f for f in allsrc if f in first]) - len([f for f in excluded if f in first])
print(f"first-commit files compiling: {keep} of {len(first)}; excluded {len(excluded)}")
open("target/closure-why.txt", "w").write("".join(f"{f}: {why.get(f, '?')}\n" for f in sorted(excluded)))
if "--write" in sys.argv:
    pom = open("pom.xml").read()
    body = "".join(f"            <exclude>{f[len('src/main/java/'):]}</exclude>\n" for f in sorted(excluded))
    pom = re.sub(r"(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)", lambda m: m.group(1) + body + m.group(2).lstrip("\n").rjust(0), pom, flags=re.S)
    open("pom.xml", "w").write(pom)
    print("pom.xml excludes written")
sys.exit(3 if newfail else 0)
