#!/bin/sh
# Makes the app's assets in <build dir>/assets: src/main/assets, plus one seed database
# capp-<id>-1.zip (a zip with the SQLite file as its one entry) for each capp-<id>-1.sql here.
set -e
T="$1"
rm -rf "$T/assets" && mkdir -p "$T/assets"
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$T/assets/"; fi
python3 - "$T/assets" src/main/seed/*.sql <<'PY'
import os, sqlite3, sys, zipfile
out = sys.argv[1]
for sql in sys.argv[2:]:
    if not os.path.isfile(sql):
        continue
    name = os.path.basename(sql)[:-4]
    db = os.path.join(out, name + ".sqlite")
    con = sqlite3.connect(db)
    with open(sql, encoding="utf-8") as f:
        con.executescript(f.read())
    con.commit()
    con.close()
    with zipfile.ZipFile(os.path.join(out, name + ".zip"), "w", zipfile.ZIP_DEFLATED) as z:
        z.write(db, name + ".sqlite")
    os.remove(db)
PY
