"""Stand-in for the Launcher REST service and its OAuth2 token endpoint, on loopback.

Usage: python3 stubs/launcher_service.py PORT. Contexts are kept in memory.
"""
import json
import re
import secrets
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

contexts = {}


class Handler(BaseHTTPRequestHandler):
  def answer(self, status, body, media_type='application/json'):
    print(self.command, self.path, self.headers.get('Authorization'), status, flush=True)
    data = json.dumps(body).encode()
    self.send_response(status)
    self.send_header('Content-Type', media_type)
    self.send_header('Content-Length', str(len(data)))
    self.end_headers()
    self.wfile.write(data)

  def do_GET(self):
    query = urlsplit(self.path).query
    names = re.findall(r"'([^']*)'", parse_qs(query).get('filter', [''])[0])
    items = [contexts[name] for name in names if name in contexts]
    self.answer(200, {'count': len(items), 'items': items}, 'application/vnd.sas.collection+json')

  def do_POST(self):
    body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
    if self.path == '/oauth/token':
      return self.answer(200, {'access_token': secrets.token_hex(16), 'token_type': 'bearer'})
    context = json.loads(body)
    if not context.get('name'):
      return self.answer(400, {'message': 'A context needs a name.'})
    contexts[context['name']] = context
    self.answer(201, context, 'application/vnd.sas.launcher.context+json')

  def log_message(self, *args):
    pass


HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
