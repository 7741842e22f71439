#!/usr/bin/env python3
"""Stand-in for Spotify's accounts and API servers: serves what ktify calls, on 127.0.0.1,
from spotify_data.json beside it."""
import argparse
import base64
import json
import math
import secrets
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs

DATA = json.loads((Path(__file__).parent / "spotify_data.json").read_text())
USERS = {user["id"]: user for user in DATA["users"]}
TOKENS = {}  # access token -> (user id, expiry time)
HITS = []  # times of the API requests in the rate-limit window
EXPIRES_IN = 3600


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, headers=()):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path != "/api/token":
            return self.reply(404, {"status": 404, "message": "Not found"})
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        client = base64.b64encode(f'{DATA["client_id"]}:{DATA["client_secret"]}'.encode()).decode()
        if self.headers.get("Authorization") != "Basic " + client:
            return self.reply(400, {"error": "invalid_client", "error_description": "Invalid client"})
        users = [user for user in DATA["users"] if [user["refresh_token"]] == form.get("refresh_token")]
        if form.get("grant_type") != ["refresh_token"] or not users:
            return self.reply(400, {"error": "invalid_grant", "error_description": "Invalid refresh token"})
        token = secrets.token_urlsafe(24)
        TOKENS[token] = (users[0]["id"], time.time() + EXPIRES_IN)
        self.reply(200, {"access_token": token, "token_type": "Bearer", "expires_in": EXPIRES_IN})

    def do_GET(self):
        now = time.time()
        if ARGS.rate_limit:
            HITS[:] = [hit for hit in HITS if hit > now - ARGS.window]
            if len(HITS) >= ARGS.rate_limit:
                retry_after = str(math.ceil(HITS[0] + ARGS.window - now))
                return self.reply(429, {"status": 429, "message": "API rate limit exceeded"}, [("Retry-After", retry_after)])
            HITS.append(now)
        token = self.headers.get("Authorization", "").removeprefix("Bearer ")
        user_id, expiry = TOKENS.get(token, (None, 0))
        if expiry < now:
            return self.reply(401, {"error": "invalid_token", "error_description": "Invalid access token"})
        if self.path == "/v1/me":
            return self.reply(200, {key: value for key, value in USERS[user_id].items() if key != "refresh_token"})
        user = USERS.get(self.path.removeprefix("/v1/users/")) if self.path.startswith("/v1/users/") else None
        if user is None:
            return self.reply(404, {"status": 404, "message": "Non existing id"})
        self.reply(200, {"id": user["id"], "display_name": user["display_name"]})


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__)
    parser.add_argument("--port", type=int, default=8090)
    parser.add_argument("--rate-limit", type=int, default=0, help="API requests a window; 0: none")
    parser.add_argument("--window", type=float, default=30, help="seconds")
    ARGS = parser.parse_args()
    ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler).serve_forever()
