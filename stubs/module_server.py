#!/usr/bin/env python3
"""Stand-in for the module server behind Config.downloadUrl, which can't be had here.

It answers the URL form of Config.downloadUrl, /downloads?file=<name>, on 127.0.0.1:
- for the list's name (modules-bg.json) the JSON that ModuleList.getParsedDownloadList reads,
  built from the info table of each module file in its folder, with each url pointing back here
  and each size the file's real size;
- for a module file's name, the file's bytes with their Content-Length;
- 404 for anything else.

Usage: python3 stubs/module_server.py [port] [folder]
Port 0 (the default) takes a free port; the first line printed is "port N".
The folder defaults to stubs/modules beside this file.
"""
import json
import os
import sqlite3
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

LIST = "modules-bg.json"


def listing(folder, port):
    items = []
    for name in sorted(os.listdir(folder)):
        path = os.path.join(folder, name)
        if not name.endswith(".db"):
            continue
        db = sqlite3.connect("file:" + path + "?mode=ro", uri=True)
        info = db.execute("SELECT identifier, title, titleshort, type, version, language FROM info").fetchone()
        db.close()
        item = dict(zip(("identifier", "title", "titleshort", "type", "version", "language"), info))
        item["url"] = "http://127.0.0.1:%d/downloads?file=%s" % (port, name)
        item["size"] = os.path.getsize(path)
        items.append(item)
    return {"items": items, "development": []}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        name = parse_qs(url.query).get("file", [""])[0]
        path = os.path.join(self.server.folder, os.path.basename(name))
        body = None
        if url.path == "/downloads":
            if name == LIST:
                body = json.dumps(listing(self.server.folder, self.server.server_port)).encode("ascii")
            elif name.endswith(".db") and os.path.isfile(path):
                with open(path, "rb") as f:
                    body = f.read()
        if body is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    folder = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "modules")
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.folder = folder
    print("port %d" % server.server_port, flush=True)
    server.serve_forever()
