// Stand-in for the Cricket Swag app's backend, written for local runs and tests.
// assets.scores.example (team flags, generated PNGs), the voucher image host (the same PNGs),
// media.scores.example (ball sounds, generated silent MP3s) and event-monitor.example (analytics
// batches).
'use strict';
const zlib = require('zlib');
const express = require('express');
const store = require('./store');
const scores = require('./scores');

// ---------------------------------------------------------------- PNG flags
const CRC_TABLE = Array.from({ length: 256 }, (_, n) => {
  let c = n;
  for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
  return c >>> 0;
});
function crc32(buf) {
  let c = 0xffffffff;
  for (const b of buf) c = CRC_TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
}
function chunk(type, body) {
  const len = Buffer.alloc(4); len.writeUInt32BE(body.length);
  const tb = Buffer.concat([Buffer.from(type, 'ascii'), body]);
  const crc = Buffer.alloc(4); crc.writeUInt32BE(crc32(tb));
  return Buffer.concat([len, tb, crc]);
}
// A 48x32 flag of three horizontal stripes whose colours come from the team id.
function flagPng(teamId) {
  const w = 48, h = 32;
  const seed = require('crypto').createHash('md5').update(String(teamId)).digest();
  const raw = Buffer.alloc((w * 3 + 1) * h);
  for (let y = 0; y < h; y++) {
    const stripe = Math.min(2, Math.floor(y / (h / 3)));
    raw[y * (w * 3 + 1)] = 0;
    for (let x = 0; x < w; x++) seed.copy(raw, y * (w * 3 + 1) + 1 + x * 3, stripe * 3, stripe * 3 + 3);
  }
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 2; // 8-bit RGB
  return Buffer.concat([Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}
// Known ids: the app data's teams and extraAssetIds (voucher, slide and news pictures) plus every team id in the matches file.
function knownTeam(id) {
  const a = store.app;
  if (a.teams.some(t => String(t.id) === id) || a.notificationTeams.some(t => String(t.team_id) === id) || (a.extraAssetIds || []).map(String).includes(id)) return true;
  return scores.allTeamIds().has(id);
}

function sendPng(req, res) {
  const m = /^(\d+)\.png$/.exec(req.params.file);
  if (!m || !knownTeam(m[1])) return res.status(404).send('not found');
  res.type('image/png').send(flagPng(m[1]));
}
const assets = express.Router();
assets.get('/assets/:file', sendPng);
// The voucher pictures' image host: the app asks for /push-images/<key>, the key from voucherSites.
const pushImages = express.Router();
pushImages.get('/push-images/:file', sendPng);

// ---------------------------------------------------------------- MP3 sounds
const SOUNDS = ['zero_run', 'one_run', 'two_runs', 'three_runs', 'four_runs', 'six_runs', 'wicket', 'wide', 'noball', 'ball_started'];
const LANGS = ['telugu', 'marathi', 'english', 'tamil', 'kannada', 'bengali'];
// MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: 417-byte frames whose zeroed side info decodes to silence.
// The frame count differs per sound so that each file is distinct (0.3 s to 0.5 s).
function silentMp3(n) {
  const frame = Buffer.alloc(417);
  frame.set([0xff, 0xfb, 0x90, 0xc4]);
  return Buffer.concat(Array(12 + n).fill(frame));
}
const media = express.Router();
media.get(['/:file', '/:lang/:file'], (req, res) => {
  const m = /^([a-z_]+)\.mp3$/.exec(req.params.file);
  const i = m ? SOUNDS.indexOf(m[1]) : -1;
  if (i < 0 || (req.params.lang && !LANGS.includes(req.params.lang))) return res.status(404).send('not found');
  res.type('audio/mpeg').send(silentMp3(i));
});

// ---------------------------------------------------------------- analytics
const monitor = express.Router();
monitor.post('/monitor/', express.json({ limit: '2mb' }), (req, res) => {
  const b = req.body || {};
  const events = Array.isArray(b.events) ? b.events.filter(e => e && e.event_name) : [];
  if (!events.length) return res.json({ msg: 'no events', data: '0', status: 0 });
  const kept = store.state.events;
  for (const e of events) {
    kept.push({ event_id: b.event_id, event_type: b.event_type, user_id: b.user_id, client_id: b.client_id, event_name: e.event_name, time: e.time, properties: e.properties || {}, received: Date.now() });
  }
  if (kept.length > 5000) kept.splice(0, kept.length - 5000);
  store.save();
  res.json({ msg: 'stored', data: String(events.length), status: 1 });
});
// Read-back hook for tests: the stored events of one user_id, oldest first.
monitor.get('/monitor/', (req, res) => res.json(store.state.events.filter(e => String(e.user_id) === String(req.query.user_id || ''))));

module.exports = { assets, pushImages, media, monitor };
