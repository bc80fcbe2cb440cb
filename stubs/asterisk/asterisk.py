#!/usr/bin/env python3
"""STAND-IN for the Asterisk PBX, which cannot be had here. It is not a PBX: it keeps a small
state and answers the program the three ways the program reaches Asterisk.

- AMI on 127.0.0.1:5038: login with the program's default user and secret, the actions the
  program sends (the AstDB ones and the queue ones change the state), and the events that the
  control entry sends.
- ARI on 127.0.0.1:8088: GET /ari/endpoints?api_key=user:pass (401 for a wrong key).
- The command line: stubs/asterisk/bin/asterisk sends its command to POST /control/command and
  prints the answer; AMI's Command action runs the same commands.

The state (hints, ARI endpoints, channels, queues and the AstDB, kept as the SQLite table
astdb(key, value) as Asterisk does) loads from state.json beside this file, or from the file
named as the first argument. The control entry, beside ARI:
  GET  /control/state        the state
  POST /control/state        replaces the parts of the state that the JSON body names
  POST /control/event        sends the JSON body's headers as one AMI event to every client
  GET  /control/actions      the AMI actions received, each as its headers (names in lower case)
  DELETE /control/actions    forgets them
  POST /control/command      runs the body as a CLI command and answers its output
"""
import hashlib
import http.server
import json
import os
import random
import socketserver
import sqlite3
import sys
import threading
import time
import urllib.parse

HOST = "127.0.0.1"
AMI_PORT = 5038
HTTP_PORT = 8088
VERSION = "18.20.0"

lock = threading.RLock()
state = {}
actions = []
clients = []
db = sqlite3.connect(":memory:", check_same_thread=False)
db.execute("CREATE TABLE astdb (key VARCHAR(256) PRIMARY KEY, value VARCHAR(256))")


def load_state(new_state):
    with lock:
        for part in ("ami", "ari", "hints", "endpoints", "channels", "queues"):
            if part in new_state:
                state[part] = new_state[part]
        if "astdb" in new_state:
            db.execute("DELETE FROM astdb")
            db.executemany("INSERT INTO astdb VALUES (?, ?)", new_state["astdb"].items())
        for queue in state.get("queues", {}).values():
            for member in queue.setdefault("members", []):
                member.setdefault("pausedSince", time.time())


def full_state():
    with lock:
        return dict(state, astdb=dict(db.execute("SELECT key, value FROM astdb ORDER BY key")))


# ---------------------------------------------------------------- AstDB

def db_get(family, key):
    row = db.execute("SELECT value FROM astdb WHERE key = ?", ("/%s/%s" % (family, key),)).fetchone()
    return row[0] if row else None


def db_put(family, key, value):
    db.execute("REPLACE INTO astdb VALUES (?, ?)", ("/%s/%s" % (family, key), value))


def db_del(family, key):
    return db.execute("DELETE FROM astdb WHERE key = ?", ("/%s/%s" % (family, key),)).rowcount > 0


def db_del_tree(family, key=None):
    prefix = "/%s/%s" % (family, key) if key else "/" + family
    return db.execute("DELETE FROM astdb WHERE key = ? OR key LIKE ? ESCAPE '\\'",
                      (prefix, like_prefix(prefix + "/"))).rowcount > 0


def like_prefix(text):
    return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"


def persist_queue(name):
    """Keeps the queue's dynamic members under /Queue/PersistentMembers/<queue>, as Asterisk does."""
    members = [m for m in state["queues"][name]["members"] if m.get("dynamic", True)]
    if members:
        db_put("Queue/PersistentMembers", name, "|".join(
            "%s;%d;%d;%s;%s;%s;%d" % (m["interface"], m.get("penalty", 0), 1 if m.get("paused") else 0,
                                      m.get("name", m["interface"]), m.get("stateInterface", m["interface"]),
                                      m.get("reason", ""), 0)
            for m in members))
    else:
        db_del("Queue/PersistentMembers", name)


# ---------------------------------------------------------------- CLI

def parse_args(line):
    """Splits a CLI line as Asterisk does: quotes group words, a backslash takes the next
    character as it is."""
    args, current, quoted, escaped, started = [], [], False, False, False
    for char in line:
        if escaped:
            current.append(char)
            escaped = False
        elif char == "\\":
            escaped = started = True
        elif char == '"':
            quoted = not quoted
            started = True
        elif char.isspace() and not quoted:
            if started:
                args.append("".join(current))
            current, started = [], False
        else:
            current.append(char)
            started = True
    if started:
        args.append("".join(current))
    return args


def cli(line):
    """Runs one CLI command and answers its output lines."""
    args = parse_args(line)
    with lock:
        if args[:3] == ["core", "show", "version"]:
            return ["Asterisk %s built by stand-in @ localhost on a x86_64 running Linux" % VERSION]
        if args[:3] == ["core", "show", "hint"] and len(args) == 4:
            return show_hint(args[3])
        if args[:3] == ["core", "show", "channels"]:
            return show_channels()
        if args[:3] == ["core", "show", "channel"] and len(args) == 4:
            return show_channel(args[3])
        if args[:2] == ["queue", "show"]:
            return show_queues(args[2] if len(args) > 2 else None)
        if args[:2] == ["database", "show"]:
            return database_show("/".join(args[2:4]))
        if args[:2] == ["database", "query"] and len(args) == 3:
            return database_query(args[2])
    return ["No such command '%s' (type 'core show help %s' for other possible commands)" % (line, line)]


def show_hint(extension):
    state_name = state.get("hints", {}).get(extension)
    if state_name is None:
        return ["There is no registered dialplan hint for '%s'." % extension]
    return ["%s@ext-local : PJSIP/%s State:%-15s Presence:not_set Watchers 0" % (extension, extension, state_name),
            "----------------", "- 1 hint registered"]


def show_channels():
    channels = state.get("channels", [])
    lines = ["Channel              Location             State   Application(Data)"]
    for channel in channels:
        lines.append("%-20s %-20s %-7s %s" % (channel["name"], channel.get("location", "s@from-internal:1"),
                                               channel.get("state", "Up"), channel.get("application", "Dial")))
    calls = len({c.get("linkedId", c["name"]) for c in channels})
    lines.append("%d active channel%s" % (len(channels), "" if len(channels) == 1 else "s"))
    lines.append("%d active call%s" % (calls, "" if calls == 1 else "s"))
    return lines


def show_channel(name):
    for channel in state.get("channels", []):
        if channel["name"] == name:
            lines = [" -- General --", "           Name: " + name,
                     "       LinkedID: " + channel.get("linkedId", ""),
                     "      Caller ID: " + channel.get("callerIdNum", ""),
                     " Caller ID Name: " + channel.get("callerIdName", ""),
                     "Connected Line ID: " + channel.get("connectedLine", ""),
                     "Connected Line ID Name: " + channel.get("connectedLineName", ""),
                     "          State: " + channel.get("state", "Up"), "      Variables:"]
            if channel.get("bridgePeer"):
                lines.append("BRIDGEPEER=" + channel["bridgePeer"])
            return lines
    return ["%s is not a known channel" % name]


def show_queues(only):
    lines = []
    for name, queue in state.get("queues", {}).items():
        if only and name != only:
            continue
        lines.append("%s has 0 calls (max unlimited) in '%s' strategy (0s holdtime, 0s talktime), W:0, C:0, A:0, "
                     "SL:0.0%%, SL2:0.0%% within 0s" % (name, queue.get("strategy", "ringall")))
        lines.append("   Members: " if queue["members"] else "   No Members")
        for member in queue["members"]:
            paused = ""
            if member.get("paused"):
                paused = " (paused:%s was %d secs)" % (member.get("reason", ""), time.time() - member["pausedSince"])
            lines.append("      %s (%s from %s) (ringinuse disabled) (%s)%s (Not in use) has taken no calls yet"
                         % (member.get("name", member["interface"]), member["interface"],
                            member.get("stateInterface", member["interface"]),
                            "dynamic" if member.get("dynamic", True) else "realtime", paused))
        lines.append("   No Callers")
        lines.append("")
    return lines or ["No queues."]


def database_show(family):
    prefix = "/" + family.strip("/") if family else "/"
    rows = db.execute("SELECT key, value FROM astdb WHERE key = ? OR key LIKE ? ESCAPE '\\' ORDER BY key",
                      (prefix, like_prefix(prefix.rstrip("/") + "/"))).fetchall()
    return ["%-50s: %-25s" % row for row in rows] + ["%d results found." % len(rows)]


def database_query(sql):
    try:
        cursor = db.execute(sql)
    except sqlite3.Error as error:
        return ["Failed to execute query: %s" % error]
    names = [column[0] for column in cursor.description or []]
    lines = []
    for row in cursor.fetchall():
        lines += ["%-5s: %-50s" % (name, value) for name, value in zip(names, row)] + [""]
    return lines


# ---------------------------------------------------------------- AMI

def ami_action(client, headers):
    """Answers one action: the response's headers, then the events it raises."""
    name = headers.get("action", "").lower()
    if name not in ("challenge", "login"):
        with lock:
            actions.append(headers)
    if name == "challenge":
        client.challenge = "%09d" % random.randrange(10 ** 9)
        return {"Response": "Success", "Challenge": client.challenge}, []
    if name == "login":
        ami = state.get("ami", {})
        secret = ami.get("secret", "")
        if headers.get("username") == ami.get("user") and (
                headers.get("secret") == secret or headers.get("key") ==
                hashlib.md5((client.challenge + secret).encode()).hexdigest()):
            client.logged_in = True
            return {"Response": "Success", "Message": "Authentication accepted"}, []
        return {"Response": "Error", "Message": "Authentication failed"}, []
    if not client.logged_in:
        return {"Response": "Error", "Message": "Permission denied"}, []
    if name == "logoff":
        client.logged_in = False
        return {"Response": "Goodbye", "Message": "Thanks for all the fish."}, []
    if name == "coresettings":
        return {"Response": "Success", "AMIversion": "5.0.0", "AsteriskVersion": VERSION, "SystemName": ""}, []
    if name == "command":
        return {"Response": "Success", "Message": "Command output follows",
                "Output": cli(headers.get("command", ""))}, []
    if name in ("originate", "redirect", "setvar", "hangup", "sipnotify", "pjsipnotify"):
        return {"Response": "Success", "Message": "%s queued" % headers["action"]}, []
    with lock:
        if name == "dbget":
            value = db_get(headers.get("family"), headers.get("key"))
            if value is None:
                return {"Response": "Error", "Message": "Database entry not found"}, []
            return {"Response": "Success", "EventList": "start", "Message": "Result will follow"}, [
                {"Event": "DBGetResponse", "Family": headers.get("family"), "Key": headers.get("key"), "Val": value},
                {"Event": "DBGetComplete", "EventList": "Complete", "ListItems": "1"}]
        if name == "dbput":
            db_put(headers.get("family"), headers.get("key"), headers.get("val", ""))
            return {"Response": "Success", "Message": "Updated database successfully"}, []
        if name in ("dbdel", "dbdeltree"):
            deleted = db_del(headers.get("family"), headers.get("key")) if name == "dbdel" else \
                db_del_tree(headers.get("family"), headers.get("key"))
            if deleted:
                return {"Response": "Success", "Message": "Key deleted successfully"}, []
            return {"Response": "Error", "Message": "Database entry not found"}, []
        if name in ("queueadd", "queueremove", "queuepause"):
            return queue_action(name, headers)
    return {"Response": "Error", "Message": "Invalid/unknown command"}, []


def queue_action(name, headers):
    queues = state.setdefault("queues", {})
    queue_name, interface = headers.get("queue"), headers.get("interface")
    if name != "queuepause" and queue_name not in queues:
        return {"Response": "Error", "Message": "No such queue"}, []
    if name == "queueadd":
        members = queues[queue_name]["members"]
        if any(m["interface"] == interface for m in members):
            return {"Response": "Error", "Message": "Unable to add interface: Already there"}, []
        member = {"interface": interface, "name": headers.get("membername") or interface,
                  "stateInterface": headers.get("stateinterface") or interface, "penalty": int(headers.get("penalty") or 0),
                  "paused": headers.get("paused", "").lower() in ("true", "1"), "reason": "",
                  "pausedSince": time.time(), "dynamic": True}
        members.append(member)
        persist_queue(queue_name)
        return {"Response": "Success", "Message": "Added interface to queue"}, [
            member_event("QueueMemberAdded", queue_name, member)]
    if name == "queueremove":
        members = queues[queue_name]["members"]
        for member in members:
            if member["interface"] == interface:
                members.remove(member)
                persist_queue(queue_name)
                return {"Response": "Success", "Message": "Removed interface from queue"}, [
                    member_event("QueueMemberRemoved", queue_name, member)]
        return {"Response": "Error", "Message": "Unable to remove interface: Not there"}, []
    paused = headers.get("paused", "").lower() in ("true", "1")
    events = []
    for other_name, queue in queues.items():
        if queue_name and other_name != queue_name:
            continue
        for member in queue["members"]:
            if member["interface"] == interface:
                member.update(paused=paused, reason=headers.get("reason", "") if paused else "",
                              pausedSince=time.time())
                persist_queue(other_name)
                events.append(member_event("QueueMemberPause", other_name, member))
    if not events:
        return {"Response": "Error", "Message": "Interface not found"}, []
    return {"Response": "Success", "Message": "Interface %spaused successfully" % ("" if paused else "un")}, events


def member_event(event, queue_name, member):
    return {"Event": event, "Queue": queue_name, "Interface": member["interface"], "MemberName": member["name"],
            "StateInterface": member["stateInterface"], "Membership": "dynamic", "Penalty": str(member["penalty"]),
            "Paused": "1" if member["paused"] else "0", "PausedReason": member["reason"], "Status": "1"}


def frame(headers):
    lines = []
    for key, value in headers.items():
        for item in value if isinstance(value, list) else [value]:
            lines.append("%s: %s" % (key, item))
    return ("\r\n".join(lines) + "\r\n\r\n").encode()


class AmiClient(socketserver.StreamRequestHandler):

    def setup(self):
        super().setup()
        self.challenge, self.logged_in, self.write_lock = "", False, threading.Lock()

    def send(self, headers):
        with self.write_lock:
            self.wfile.write(frame(headers))
            self.wfile.flush()

    def handle(self):
        with lock:
            clients.append(self)
        try:
            self.wfile.write(b"Asterisk Call Manager/5.0.0\r\n")
            headers = {}
            for raw in self.rfile:
                line = raw.decode("utf-8", "replace").rstrip("\r\n")
                if line:
                    key, _, value = line.partition(":")
                    key, value = key.strip().lower(), value.strip()
                    headers[key] = headers[key] + [value] if isinstance(headers.get(key), list) else \
                        [headers[key], value] if key in headers else value
                    continue
                if not headers:
                    continue
                response, events = ami_action(self, headers)
                if "actionid" in headers:
                    response["ActionID"] = headers["actionid"]
                    for event in events:
                        event["ActionID"] = headers["actionid"]
                self.send(response)
                for event in events:
                    self.send(event)
                if headers.get("action", "").lower() == "logoff":
                    break
                headers = {}
        except OSError:
            pass
        finally:
            with lock:
                clients.remove(self)


def broadcast(event):
    for client in list(clients):
        if client.logged_in:
            try:
                client.send(event)
            except OSError:
                pass


# ---------------------------------------------------------------- ARI and control

class Http(http.server.BaseHTTPRequestHandler):

    def answer(self, status, body, content_type="application/json"):
        data = body.encode() if isinstance(body, str) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        # each connection serves one request; said so, no client reuses it
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()

    def do_GET(self):
        url = urllib.parse.urlparse(self.path)
        if url.path == "/ari/endpoints":
            key = urllib.parse.parse_qs(url.query).get("api_key", [""])[0]
            if key != state.get("ari", {}).get("key"):
                return self.answer(401, {"message": "Authentication required"})
            with lock:
                return self.answer(200, state.get("endpoints", []))
        if url.path == "/control/state":
            return self.answer(200, full_state())
        if url.path == "/control/actions":
            with lock:
                return self.answer(200, actions)
        self.answer(404, {"message": "Resource not found"})

    def do_POST(self):
        if self.path == "/control/state":
            load_state(json.loads(self.body()))
            return self.answer(200, full_state())
        if self.path == "/control/event":
            broadcast(json.loads(self.body()))
            return self.answer(200, {"sent": len(clients)})
        if self.path == "/control/command":
            return self.answer(200, "".join(line + "\n" for line in cli(self.body())), "text/plain")
        self.answer(404, {"message": "Resource not found"})

    def do_DELETE(self):
        if self.path == "/control/actions":
            with lock:
                actions.clear()
            return self.answer(200, [])
        self.answer(404, {"message": "Resource not found"})

    def log_message(self, *args):
        pass


class Server(socketserver.ThreadingMixIn, socketserver.TCPServer):
    daemon_threads = True
    allow_reuse_address = True


def main():
    path = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "state.json")
    with open(path) as state_file:
        load_state(json.load(state_file))
    ami = Server((HOST, AMI_PORT), AmiClient)
    threading.Thread(target=ami.serve_forever, daemon=True).start()
    print("Asterisk stand-in: AMI on %s:%d, ARI and control on %s:%d" % (HOST, AMI_PORT, HOST, HTTP_PORT), flush=True)
    http.server.ThreadingHTTPServer((HOST, HTTP_PORT), Http).serve_forever()


if __name__ == "__main__":
    main()
