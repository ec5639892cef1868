// Stand-in for the Cricket Swag app's backend, written for local runs and tests.
// Live scores: the live-scores.example HTTP host and the score socket (socket.scores.example),
// both fed by the matches data file, which is watched for changes.
'use strict';
const fs = require('fs');
const path = require('path');
const express = require('express');
const store = require('./store');

const MATCHES_FILE = process.env.MATCHES_FILE || path.join(__dirname, '..', 'data', 'matches.json');
let db = { matches: [], balls: {}, series: [], seriesPoints: {} };
let io = null;

function load() {
  const d = JSON.parse(fs.readFileSync(MATCHES_FILE, 'utf8'));
  return { matches: d.matches || [], balls: d.balls || {}, series: d.series || [], seriesPoints: d.seriesPoints || {} };
}
db = load();

const statusOf = m => (m.all_static && m.all_static[0] ? m.all_static[0].match_status : -1);
const priorityOf = m => (m.all_static && m.all_static[0] ? m.all_static[0].priority || 0 : 0);
const byPriority = (a, b) => priorityOf(b) - priorityOf(a);
const matchById = id => db.matches.find(m => String(m.mid) === String(id)) || null;
// "all" (home list, GET /): live and upcoming matches, plus closed ones with a priority above 0.
const inHome = m => statusOf(m) === 0 || statusOf(m) === 1 || (statusOf(m) === 2 && priorityOf(m) > 0);
const homeList = () => db.matches.filter(inHome).sort(byPriority);
const allList = () => db.matches.slice().sort(byPriority);

// ---------------------------------------------------------------- HTTP: live-scores.example
const r = express.Router();
r.get('/', (req, res) => {
  const q = req.query.match;
  if (q === undefined || q === '' || q === 'all') return res.json(homeList());
  if (q === 'all_literally') return res.json(allList());
  const m = matchById(q);
  if (!m) return res.status(404).json({ error: 'unknown match' });
  res.json(m);
});
r.get('/series', (req, res) => res.json(db.series.map(s => ({
  category_type: s.category_type, end_date: s.end_date, series_id: s.series_id, series_name: s.series_name, start_date: s.start_date,
}))));
r.get('/series_points', (req, res) => {
  const p = db.seriesPoints[String(req.query.series || '')];
  if (!p) return res.status(404).json({ error: 'unknown series' });
  res.json(p);
});
// FixtureSeriesInfo of the series' current match: live first, then upcoming, then the latest closed.
r.get('/series_matches', (req, res) => {
  const s = db.series.find(x => x.series_id === String(req.query.series || ''));
  if (!s) return res.status(404).json({ error: 'unknown series' });
  const ms = db.matches.filter(m => m.all_static && m.all_static[0] && m.all_static[0].series_name === s.series_name);
  const rank = m => ({ 1: 0, 0: 1, 2: 2 })[statusOf(m)] ?? 3;
  const m = ms.sort((a, b) => rank(a) - rank(b) || byPriority(a, b))[0];
  if (!m) return res.status(404).json({ error: 'no match in series' });
  const st = m.all_static[0], sc = m.score || [];
  const parse = str => { const x = /^(\d+)\/(\d+)\s*\(([\d.]+)\)/.exec(String(str || '').split('&').pop().trim()); return x ? { score: x[1], wkts: x[2], overs: x[3] } : null; };
  const short = (id, name) => (store.app.teams.find(t => String(t.id) === String(id)) || { short: name.slice(0, 3).toUpperCase() }).short;
  const team = (id, name) => ({ flag: store.FLAG_BASE + id + '.png', id: String(id), name, s_name: short(id, name) });
  const side = (e, bowl) => {
    if (!e) return { id: '', innings: [], name: '', score: [] };
    const inn = parse(e.score);
    const innings = inn ? [bowl ? Object.assign({ currentbowlteamscore: e.score }, inn) : inn] : [];
    return { id: String(e.id), innings, name: e.team, score: e.score ? [e.score] : [] };
  };
  res.json({
    alerts: '', bat_team: side(sc[0], false), bow_team: side(sc[1], true), data_path: '',
    header: { dn: '', end_time: '', match_desc: st.match_seq, start_time: st.start_time, state: ({ 0: 'preview', 1: 'inprogress', 2: 'complete' })[statusOf(m)] || '', state_title: st.status, status: st.status, type: st.match_type },
    match_id: String(m.mid), series_id: s.series_id, series_name: s.series_name,
    team1: team(st.id1, st.team1), team1_name: st.team1, team2: team(st.id2, st.team2), team2_name: st.team2,
    venue: { lat: '', location: st.stadium_city + ', ' + st.stadium_country, long: '', name: st.stadium_name, timezone: '' },
  });
});

// ---------------------------------------------------------------- score socket
// switchRoom("all") | switchRoom("all_literally") | switchRoom(matchId, "all"). A socket is in at most
// one list room and one match room: switching replaces the room of the same kind only, because the app
// shares one socket between the home list and the chat screen's match.
function onConnection(socket) {
  socket.on('switchRoom', (a) => {
    const key = String(a);
    const isList = key === 'all' || key === 'all_literally';
    for (const room of socket.rooms) {
      if (isList ? room === 'score:all' || room === 'score:all_literally' : room.startsWith('score:match:')) socket.leave(room);
    }
    if (isList) {
      socket.join('score:' + key);
      socket.emit('all_data', key === 'all' ? homeList() : allList());
      return;
    }
    const m = matchById(key);
    socket.join('score:match:' + key);
    if (m) socket.emit('all_data', m);
  });
}

// Push what changed after the data file was rewritten.
function reload() {
  let next;
  try { next = load(); } catch (e) { console.error('matches file unreadable:', e.message); return; }
  const old = db;
  const oldById = new Map(old.matches.map(m => [String(m.mid), JSON.stringify(m)]));
  const oldHome = homeList().map(m => m.mid).join(','), oldAll = allList().map(m => m.mid).join(',');
  db = next;
  const changed = db.matches.filter(m => oldById.get(String(m.mid)) !== JSON.stringify(m));
  if (!io) return;
  const emit = (room, ev, payload) => io.to('score:' + room).emit(ev, payload);
  // A list whose membership or order changed gets the whole list again; otherwise only the changed matches.
  if (allList().map(m => m.mid).join(',') !== oldAll) emit('all_literally', 'all_data', allList());
  else if (changed.length) emit('all_literally', 'delta_change', changed);
  if (homeList().map(m => m.mid).join(',') !== oldHome) emit('all', 'all_data', homeList());
  else if (changed.filter(inHome).length) emit('all', 'delta_change', changed.filter(inHome));
  for (const m of changed) emit('match:' + m.mid, 'delta_change', [m]);
  // Ball events: balls[mid] = {seq, state: "started"|"done", score, score_str}.
  for (const [mid, ball] of Object.entries(db.balls)) {
    const prev = old.balls[mid];
    if (prev && prev.seq === ball.seq && prev.state === ball.state) continue;
    if (ball.state === 'started') emit('match:' + mid, 'ballStarted', [{ seq: ball.seq }]);
    else emit('match:' + mid, 'ballUpdate', [{ score: String(ball.score), score_str: String(ball.score_str || '') }]);
  }
}

function start(ioServer) {
  io = ioServer;
  fs.watchFile(MATCHES_FILE, { interval: 200 }, (cur, prev) => {
    if (cur.mtimeMs !== prev.mtimeMs || cur.size !== prev.size) reload();
  });
}

function allTeamIds() {
  const ids = new Set();
  for (const m of db.matches) {
    for (const st of m.all_static || []) { ids.add(String(st.id1)); ids.add(String(st.id2)); }
    for (const sc of m.score || []) ids.add(String(sc.id));
  }
  return ids;
}

module.exports = { router: r, onConnection, start, matchById, allTeamIds };
