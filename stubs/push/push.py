#!/usr/bin/env python3
"""STAND-IN for the push-notification server, which cannot be had here. It does not reach any
phone: it takes the registration that the program sends to wake a phone, records the request and
answers what it was asked to wake.

  POST /push-notification/api/v1/wakeup   200 with the extension, platform and wake-up token of
                                          the body; 400 when the body has no wakeUpToken
  GET  /control/requests                  the bodies received, oldest first
"""
import http.server
import json
import threading

HOST = "127.0.0.1"
PORT = 9018

lock = threading.Lock()
requests = []


class Push(http.server.BaseHTTPRequestHandler):

    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path != "/push-notification/api/v1/wakeup":
            return self.answer(404, {"message": "Not found"})
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"null")
        except ValueError:
            body = None
        with lock:
            requests.append(body)
        if not isinstance(body, dict) or not body.get("wakeUpToken"):
            return self.answer(400, {"message": "wakeUpToken is required"})
        self.answer(200, {"woken": {key: body.get(key) for key in ("extension", "platform", "wakeUpToken")}})

    def do_GET(self):
        if self.path == "/control/requests":
            with lock:
                return self.answer(200, requests)
        self.answer(404, {"message": "Not found"})

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    print("Push stand-in on %s:%d" % (HOST, PORT), flush=True)
    http.server.ThreadingHTTPServer((HOST, PORT), Push).serve_forever()
