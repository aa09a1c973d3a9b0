#!/usr/bin/env python3
# Stand-in for the cloud backend (a server that commands devices). Plain: it answers the paths the app
# calls with the envelope the app parses, built from the request and from the files it is given (its
# data folder), serves those files, logs what the device posts, accepts the device's WebSocket and
# relays each line typed on its console to the device as one text message. As a licence server it
# always refuses activation (home/active) and never hands out a future over_date.
import base64, hashlib, json, os, re, socket, struct, sys, threading, time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
DATA = os.environ.get("BACKEND_DATA", os.path.join(HERE, "data"))
clients = []
users = {}
clients_lock = threading.Lock()


def setting(name, default):
    """Reads an <integer>/<string> of the app's own settings file, so both sides use one address."""
    try:
        text = open(os.path.join(ROOT, "src/main/res/values/config.xml"), encoding="utf-8").read()
        m = re.search(r'name="%s"[^>]*>([^<]*)<' % re.escape(name), text)
        return m.group(1).strip() if m else default
    except OSError:
        return default


def port_of(url, default):
    m = re.search(r"://[^/:]+:(\d+)", url or "")
    return int(m.group(1)) if m else default


def log(*parts):
    print(time.strftime("%H:%M:%S"), *parts, flush=True)


def given(name):
    """A JSON file of the data folder, or None."""
    path = os.path.join(DATA, name)
    if os.path.isfile(path):
        with open(path, encoding="utf-8") as f:
            return json.load(f)
    return None


def envelope(data=None, message="OK", success="1"):
    return {"success": success, "message": message, "data": data if data is not None else {}}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def params(self):
        """Query and form fields; multipart file parts are saved to the upload folder."""
        url = urllib.parse.urlsplit(self.path)
        fields = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        ctype = self.headers.get("Content-Type", "")
        if "application/x-www-form-urlencoded" in ctype:
            fields.update({k: v[-1] for k, v in urllib.parse.parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()})
        elif "application/json" in ctype and body:
            try:
                fields["__json__"] = json.loads(body.decode("utf-8"))
                if isinstance(fields["__json__"], dict):
                    fields.update({k: v for k, v in fields["__json__"].items() if isinstance(v, (str, int, float))})
            except ValueError:
                pass
        elif "multipart/form-data" in ctype:
            boundary = ctype.split("boundary=")[-1].strip('"').encode()
            for part in body.split(b"--" + boundary):
                head, _, content = part.partition(b"\r\n\r\n")
                m = re.search(rb'name="([^"]*)"(?:; filename="([^"]*)")?', head)
                if not m:
                    continue
                content = content[:-2] if content.endswith(b"\r\n") else content
                if m.group(2) is not None:
                    os.makedirs(os.path.join(DATA, "uploads"), exist_ok=True)
                    name = os.path.basename(m.group(2).decode("utf-8", "replace")) or "upload.bin"
                    with open(os.path.join(DATA, "uploads", name), "wb") as f:
                        f.write(content)
                    fields[m.group(1).decode()] = "uploads/" + name
                else:
                    fields[m.group(1).decode()] = content.decode("utf-8", "replace")
        elif body:
            fields["__body__"] = body
        return url, fields

    def route(self, url, fields):
        """'index.php?r=a/b&x=1' and '/a/b' both name the route 'a/b'."""
        path = url.path.strip("/")
        if path.endswith(".php") and "r" in fields:
            return fields["r"]
        return path

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def handle_any(self):
        url, fields = self.params()
        route = self.route(url, fields)
        shown = {k: v for k, v in fields.items() if k not in ("__body__", "__json__")}
        log("HTTP", self.command, route, json.dumps(shown, ensure_ascii=False)[:300])
        answer = self.answer(route, fields)
        if answer is None:
            self.send(404, envelope(message="no such path: " + route, success="0"))
        elif isinstance(answer, tuple):
            self.send(200, answer[0], answer[1])
        else:
            self.send(200, answer)

    def answer(self, route, f):
        base = "http://127.0.0.1:%d/" % HTTP_PORT
        if route == "pp.php":
            path = os.path.join(DATA, "pp.txt")
            return (open(path, encoding="utf-8").read(), "text/plain; charset=utf-8") if os.path.isfile(path) else None
        if route == "home/active":
            # The licence server never grants a run count or dates.
            return {"success": 0, "message": "设备 %s 未获授权，请联系供应商" % f.get("id", ""), "data": {}}
        if route == "home/getdevice":
            devices = given("devices.json") or {}
            dev = devices.get(f.get("id", ""))
            if dev is None:
                return {"success": 0, "message": "设备未登记", "data": {}}
            return {"success": 1, "message": "OK", "data": dict(dev, did=f.get("id", ""))}
        if route == "home/xls_forceupdate":
            data = {"wshost": "127.0.0.1", "wsport": str(WS_PORT), "dbhosturl": base, "no_run": 0,
                    "no_run_msg": "", "adimg_type": "image", "disanble": 0}
            data.update(given("forceupdate.json") or {})
            data.pop("over_date", None)
            return {"success": 1, "message": "OK", "data": data}
        if route == "home/xls_last_version":
            upgrade = given("upgrade.json")
            if upgrade:
                return {"success": 1, "message": "OK", "data": dict(upgrade, forced=1)}
            return {"success": 1, "message": "OK", "data": {"forced": 0}}
        if route in ("reports/appdata", "crash/errfile", "device/config"):
            log("  stored", route, "from", f.get("did", f.get("deviceid", "")))
            return {"success": 1, "message": "OK", "data": {}}
        if route.startswith("files/"):
            path = os.path.normpath(os.path.join(DATA, route))
            if not os.path.isfile(path):  # <data>/files/<path>, else <data>/<path>
                path = os.path.normpath(os.path.join(DATA, route[len("files/"):]))
            if not path.startswith(DATA) or not os.path.isfile(path):
                return None
            return (open(path, "rb").read(), "application/octet-stream")
        if route == "click":
            log("  click table", f.get("table"), "dev", f.get("dev"))
            return ("success", "text/plain")
        if route in ("users/editname", "users/upload"):
            # Each user's (by cid) portrait and gender are kept and answered, as a server keeps them.
            user = users.setdefault(f.get("cid", ""), {"portrait": "", "gender": ""})
            if "gender" in f:
                user["gender"] = f["gender"]
            if "file" in f:
                user["portrait"] = base + "files/" + f["file"]
            data = dict(user, name=f.get("name", ""))
            return envelope(data if route == "users/upload" else f.get("name", ""))
        if route.startswith("customer/edit_station_"):
            return envelope(message="已保存: " + f.get(route.rsplit("_", 1)[-1], ""))
        if route == "users/login":
            # The sign-in service, played plainly: accounts.json {"<mobile>": {"password":..,"name":..}}.
            account = (given("accounts.json") or {}).get(f.get("mobile", ""))
            if account and account.get("password") == f.get("password"):
                return ("<strong>%s</strong> | 我的账户" % account.get("name", ""), "text/html; charset=utf-8")
            return ("<div>用户名或密码错误</div>", "text/html; charset=utf-8")
        if route == "users/register":
            return envelope({"user_id": f.get("mobile", ""), "mobile": f.get("mobile", ""), "real_name": f.get("mobile", "")})
        # The other HttpClent paths answer with the data file of the same name (cwt/hd -> cwt_hd.json).
        data = given(route.replace("/", "_") + ".json")
        if route == "users/website" and data is not None and users.get(f.get("cid", ""), {}).get("portrait"):
            data["portrait"] = users[f["cid"]]["portrait"]  # the portrait users/upload kept for this cid
        if data is not None:
            return envelope(data)
        if "file" in f:
            return envelope({"portrait": base + "files/" + f["file"]})
        return None


def ws_send(conn, text):
    payload = text.encode("utf-8")
    head = bytes([0x81])
    if len(payload) < 126:
        head += bytes([len(payload)])
    elif len(payload) < 65536:
        head += bytes([126]) + struct.pack(">H", len(payload))
    else:
        head += bytes([127]) + struct.pack(">Q", len(payload))
    conn.sendall(head + payload)


def recv_exact(conn, n):
    buf = b""
    while len(buf) < n:
        chunk = conn.recv(n - len(buf))
        if not chunk:
            raise ConnectionError
        buf += chunk
    return buf


def ws_client(conn, addr):
    try:
        request = b""
        while b"\r\n\r\n" not in request:
            chunk = conn.recv(4096)
            if not chunk:
                return
            request += chunk
        headers = {}
        for line in request.decode("latin-1").split("\r\n")[1:]:
            if ":" in line:
                k, v = line.split(":", 1)
                headers[k.strip().lower()] = v.strip()
        key = headers.get("sec-websocket-key", "")
        accept = base64.b64encode(hashlib.sha1((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").encode()).digest()).decode()
        reply = "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: %s\r\n" % accept
        if "sec-websocket-protocol" in headers:
            reply += "Sec-WebSocket-Protocol: %s\r\n" % headers["sec-websocket-protocol"].split(",")[0].strip()
        conn.sendall((reply + "\r\n").encode())
        with clients_lock:
            clients.append(conn)
        log("WS connected", addr)
        message = b""
        while True:
            b1, b2 = recv_exact(conn, 2)
            length = b2 & 0x7F
            if length == 126:
                length = struct.unpack(">H", recv_exact(conn, 2))[0]
            elif length == 127:
                length = struct.unpack(">Q", recv_exact(conn, 8))[0]
            mask = recv_exact(conn, 4) if b2 & 0x80 else b"\0\0\0\0"
            data = bytes(c ^ mask[i % 4] for i, c in enumerate(recv_exact(conn, length)))
            opcode = b1 & 0x0F
            if opcode == 8:
                break
            if opcode == 9:
                conn.sendall(bytes([0x8A, len(data)]) + data)
                continue
            message += data
            if b1 & 0x80:
                if opcode in (0, 1):
                    log("WS <", message.decode("utf-8", "replace"))
                message = b""
    except (ConnectionError, OSError):
        pass
    finally:
        with clients_lock:
            if conn in clients:
                clients.remove(conn)
        conn.close()
        log("WS closed", addr)


def ws_server():
    srv = socket.socket()
    srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    srv.bind(("127.0.0.1", WS_PORT))
    srv.listen(8)
    while True:
        conn, addr = srv.accept()
        threading.Thread(target=ws_client, args=(conn, addr), daemon=True).start()


def console():
    """Each line typed here goes to every connected device as one text message."""
    for line in sys.stdin:
        line = line.rstrip("\r\n")
        if not line:
            continue
        with clients_lock:
            targets = list(clients)
        for conn in targets:
            try:
                ws_send(conn, line)
            except OSError:
                pass
        log("WS >", line, "(to %d device%s)" % (len(targets), "" if len(targets) == 1 else "s"))


HTTP_PORT = port_of(setting("backend_base_url", ""), 8088)
WS_PORT = int(setting("backend_ws_port", "7272"))

if __name__ == "__main__":
    threading.Thread(target=ws_server, daemon=True).start()
    server = ThreadingHTTPServer(("127.0.0.1", HTTP_PORT), Handler)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    log("backend stand-in: http://127.0.0.1:%d/  ws://127.0.0.1:%d  data %s" % (HTTP_PORT, WS_PORT, DATA))
    if sys.stdin.isatty() or os.environ.get("BACKEND_CONSOLE"):
        console()
    while True:
        time.sleep(3600)
