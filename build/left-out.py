#!/usr/bin/env python3
"""Rewrites the "Files left out" list in README.md.

Every main Java file of src/main/java, the parts and stubs/ is compiled together; files with
errors are dropped, round by round, until the rest compiles. Each dropped file is listed with the first
thing that stops it. A line whose reason starts with "twin" (a copy of a class that is built
under another file) or "left out with" (used only by such copies) is kept as it stands and
never compiled.
Usage: python3 build/left-out.py [--twins FILE] [--check PREFIX...]
  --twins FILE  also takes "path<TAB>twin ..." lines from FILE
  --check       writes nothing; prints the state of the files under the given path prefixes
"""
import os, re, subprocess, sys, tempfile

ROOTS = ["src/main/java", "001_syrenix/src/main/java", "002_syrenix/src/main/java",
         "003_syrenix/src/main/java", "stubs/src/main/java"]
START, END = "<!-- left-out:start -->", "<!-- left-out:end -->"
LINE = re.compile(r"^- `([^`]+\.java)` (.*)$")


def classpath(work):
    out = os.path.join(work, "cp")
    subprocess.run(["mvn", "-q", "-o", "dependency:build-classpath", "-Dmdep.outputFile=" + out],
                   stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return open(out).read().strip() if os.path.exists(out) else ""


def main():
    readme = open("README.md").read()
    if START not in readme:
        sys.exit("README.md has no " + START + " marker")
    head, rest = readme.split(START, 1)
    body, tail = rest.split(END, 1)
    twins = {}
    for line in body.splitlines():
        m = LINE.match(line)
        if m and m.group(2).startswith(("twin", "left out with")):
            twins[m.group(1)] = m.group(2)
    args = sys.argv[1:]
    if "--twins" in args:
        i = args.index("--twins")
        for line in open(args[i + 1]):
            if "\t" in line:
                path, why = line.rstrip("\n").split("\t", 1)
                twins[path.strip()] = why.strip()
        del args[i:i + 2]
    check = args[1:] if args[:1] == ["--check"] else None
    files = sorted(os.path.join(d, f).replace(os.sep, "/") for r in ROOTS if os.path.isdir(r)
                   for d, _, fs in os.walk(r) for f in fs if f.endswith(".java"))
    ok = [f for f in files if f not in twins]
    work = tempfile.mkdtemp()
    cp = classpath(work)
    reasons = {}
    while True:
        with open(os.path.join(work, "files"), "w") as fh:
            fh.write("\n".join(ok) + "\n")
        res = subprocess.run(["javac", "-nowarn", "-proc:none", "-Xmaxerrs", "100000", "-encoding",
                              "UTF-8", "-sourcepath", os.path.join(work, "none"), "-cp", cp,
                              "-d", os.path.join(work, "out"), "@" + os.path.join(work, "files")],
                             capture_output=True, text=True)
        lines = res.stdout.splitlines() + res.stderr.splitlines()
        bad = {}
        for i, l in enumerate(lines):
            m = re.match(r"^(\S+\.java):\d+: error: (.*)$", l)
            if m and m.group(1) not in bad:
                why = m.group(2)
                sym = next((x.strip() for x in lines[i + 1:i + 5] if x.strip().startswith("symbol:")), None)
                if why.startswith("cannot find symbol") and sym:
                    why = "cannot find " + sym[len("symbol:"):].strip()
                bad[m.group(1)] = why
        if not bad:
            break
        reasons.update(bad)
        ok = [f for f in ok if f not in bad]
        print(f"{len(ok)} files compile, {len(bad)} dropped this round", file=sys.stderr)
    if check is not None:
        for f in files:
            if any(f.startswith(p) for p in check):
                print(("IN   " if f in ok else "OUT  ") + f + "  " + (twins.get(f) or reasons.get(f, "")))
        print(f"{len(ok)} files would be in the build")
        return
    out = [f"- `{f}` {twins[f]}" for f in sorted(twins)]
    out += [f"- `{f}` {reasons[f]}" for f in sorted(reasons)]
    with open("README.md", "w") as fh:
        fh.write(head + START + "\n" + "\n".join(out) + ("\n" if out else "") + END + tail)
    print(f"{len(ok)} files in the build, {len(twins)} twins and {len(reasons)} others left out")


if __name__ == "__main__":
    main()
