// Stand-in for the Cricket Swag app's backend, written for local runs and tests.
// One HTTPS server for every host the app talks to, dispatched on the Host header, plus the three
// socket.io servers (score, chat, quiz) on the same port, dispatched on the handshake's Host.
// Env: PORT (443), HOST (127.0.0.1), TLS_CERT, TLS_KEY (PEM files, required), MATCHES_FILE,
// APP_DATA_FILE, STATE_DIR (persist state there), UPLOAD_DIR, LOGIN_SALTS, QUIZ_* (see lib/quiz.js).
'use strict';
const fs = require('fs');
const https = require('https');
const express = require('express');
const { Server } = require('socket.io');

const api = require('./lib/api');
const scores = require('./lib/scores');
const chat = require('./lib/chat');
const quiz = require('./lib/quiz');
const { assets, pushImages, media, monitor } = require('./lib/media');

const PORT = Number(process.env.PORT || 443);
const HOST = process.env.HOST || '127.0.0.1';
if (!process.env.TLS_CERT || !process.env.TLS_KEY) {
  console.error('TLS_CERT and TLS_KEY must name PEM files (start.sh makes them)');
  process.exit(2);
}

const hostOf = h => String(h || '').toLowerCase().replace(/:\d+$/, '');
const byHost = {
  'app.scores.example': api,
  'live-scores.example': scores.router,
  'event-monitor.example': monitor,
  'assets.scores.example': assets,
  's3-ap-southeast-1.amazonaws.com': pushImages,
  'media.scores.example': media,
};

const app = express();
app.disable('x-powered-by');
app.set('etag', false);
app.use((req, res, next) => {
  const t0 = Date.now();
  res.on('finish', () => console.log(`${new Date().toISOString()} ${hostOf(req.headers.host)} ${req.method} ${req.originalUrl} ${res.statusCode} ${Date.now() - t0}ms`));
  next();
});
app.use((req, res, next) => {
  const router = byHost[hostOf(req.headers.host)];
  if (!router) return res.status(404).json({ error: 'unknown host' });
  router(req, res, next);
});
app.use((req, res) => res.status(404).json({ error: 'not found' }));
app.use((err, req, res, next) => { // eslint-disable-line no-unused-vars
  console.error(err);
  res.status(err.status || 500).json({ msg: String(err.message || err), data: '', status: 0 });
});

const server = https.createServer({ cert: fs.readFileSync(process.env.TLS_CERT), key: fs.readFileSync(process.env.TLS_KEY) }, app);
// allowEIO3: the app uses the Java socket.io-client 2.x (Engine.IO protocol 3).
const io = new Server(server, { allowEIO3: true, cors: { origin: true } });
io.on('connection', socket => {
  const host = hostOf(socket.handshake.headers.host);
  console.log(`${new Date().toISOString()} socket ${socket.id} connected for ${host}`);
  if (host === 'socket.scores.example') scores.onConnection(socket);
  else if (host === 'chat.scores.example') chat.onConnection(socket);
  else if (host === 'quiz.scores.example') quiz.onConnection(socket);
  else socket.disconnect(true);
});
scores.start(io);
chat.start(io);

server.listen(PORT, HOST, () => console.log(`backend stand-in listening on https://${HOST}:${PORT}`));
for (const sig of ['SIGINT', 'SIGTERM']) process.on(sig, () => { require('./lib/store').flush(); io.close(); server.close(); process.exit(0); });
