#!/usr/bin/env python3
# Stand-in for the app's web server (search.php, collect_data.php, write_image.php, update_gift2.php,
# images/) and for eBay's Finding service (findItemsByKeywords with a JSON answer).
# Start: python3 stubs/server/server.py PORT -> listens on 127.0.0.1:PORT, prints "ready" once listening.
# The app reaches it through the prefs server = http://127.0.0.1:PORT and
# ebay_server = http://127.0.0.1:PORT/services/search/FindingService/v1.
# State: an in-memory SQLite db built from catalogue.sql (GiftsTable, Listings, Collected), pictures in a
# temp dir. A test reads it back through POST /search.php, e.g. query=SELECT saved,already,dontlike FROM
# Collected or query=SELECT image FROM GiftsTable WHERE _id=5, and a stored picture through GET /images/<name>.
import base64, json, mimetypes, os, signal, sqlite3, struct, sys, tempfile, zlib
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import parse_qs, urlsplit

FINDING = '/services/search/FindingService/v1'
SITES = {'EBAY-US': 'USD', 'EBAY-GB': 'GBP', 'EBAY-DE': 'EUR', 'EBAY-IT': 'EUR', 'EBAY-FR': 'EUR', 'EBAY-ES': 'EUR', 'EBAY-IE': 'EUR'}
RATES = {'EUR': 1.0, 'USD': 1.08, 'GBP': 0.85}  # units of each currency per euro


def png(name):  # 16x16 PNG in one colour taken from the name
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    row = b'\0' + zlib.crc32(name.encode()).to_bytes(4, 'big')[:3] * 16
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16, 16, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * 16)) + chunk(b'IEND', b''))


def find(q):  # first listing whose title holds every keyword, priced within the filters in the site's currency
    site = q.get('GLOBAL-ID', 'EBAY-US')
    cur = SITES.get(site, 'USD')
    lim = {v: float(q[k[:-4] + 'value']) for k, v in q.items() if k.startswith('itemFilter') and k.endswith('.name')}
    words = set(q.get('keywords', '').lower().split())
    result = {'@count': '0'}
    for i, title, price, c, pic in db.execute('SELECT _id, title, price, currency, picture FROM Listings ORDER BY _id'):
        conv = round(price / RATES[c] * RATES[cur], 2)
        if words <= set(title.lower().split()) and lim.get('MinPrice', 0) <= conv <= lim.get('MaxPrice', conv):
            result = {'@count': '1', 'item': [{
                'itemId': [str(i)], 'title': [title], 'globalId': [site],
                'viewItemURL': [base + 'itm/' + str(i)], 'galleryURL': [base + 'images/' + pic],
                'sellingStatus': [{'currentPrice': [{'@currencyId': c, '__value__': str(price)}],
                                   'convertedCurrentPrice': [{'@currencyId': cur, '__value__': str(conv)}]}]}]}
            break
    return {'findItemsByKeywordsResponse': [{'ack': ['Success'], 'searchResult': [result]}]}


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, code=200, ctype='text/plain'):
        body = body if isinstance(body, bytes) else body.encode()
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == FINDING:
            q = {k: v[0] for k, v in parse_qs(url.query).items()}
            return self.answer(json.dumps(find(q)), ctype='application/json')
        path = os.path.join(images, os.path.basename(url.path))
        if url.path.startswith('/images/') and os.path.isfile(path):
            with open(path, 'rb') as f:
                return self.answer(f.read(), ctype=mimetypes.guess_type(path)[0] or 'image/png')
        self.answer('not found', 404)

    def do_POST(self):
        body = self.rfile.read(int(self.headers['Content-Length'])).decode()
        f = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        try:
            if self.path == '/search.php':
                c = db.execute(f['query'])
                names = [d[0] for d in c.description]
                rows = [{n: '' if v is None else str(v) for n, v in zip(names, r)} for r in c]
                return self.answer(json.dumps(rows), ctype='application/json')
            if self.path == '/collect_data.php':
                db.execute('INSERT INTO Collected VALUES (?, ?, ?)', (f['saved'], f['already'], f['dontlike']))
            elif self.path == '/write_image.php':
                with open(os.path.join(images, os.path.basename(f['filename'])), 'wb') as out:
                    out.write(base64.b64decode(f['image']))
            elif self.path == '/update_gift2.php':
                db.execute('UPDATE GiftsTable SET image = ? WHERE _id = ?', (f['image'], f['id']))
            else:
                return self.answer('not found', 404)
            self.answer('ok')
        except Exception as e:
            self.answer(str(e), 500)

    def log_message(self, *args):
        pass


with tempfile.TemporaryDirectory() as images:
    db = sqlite3.connect(':memory:')
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'catalogue.sql')) as f:
        db.executescript(f.read())
    server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    base = 'http://127.0.0.1:%d/' % server.server_port
    for (name,) in db.execute('SELECT image FROM GiftsTable UNION SELECT picture FROM Listings'):
        with open(os.path.join(images, name), 'wb') as out:
            out.write(png(name))
    db.execute('UPDATE GiftsTable SET image = ? || image', (base + 'images/',))
    signal.signal(signal.SIGTERM, lambda *a: sys.exit())
    print('ready', flush=True)
    server.serve_forever()
