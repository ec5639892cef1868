// Stand-in for the Cricket Swag app's backend, written for local runs and tests.
// In-memory state (users, sessions, posts, chat rooms, quiz rooms, ...) seeded from data/app.json,
// optionally persisted to $STATE_DIR/state.json.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const DATA_DIR = path.join(__dirname, '..', 'data');
const APP_DATA_FILE = process.env.APP_DATA_FILE || path.join(DATA_DIR, 'app.json');
const STATE_DIR = process.env.STATE_DIR || '';
const STATE_FILE = STATE_DIR ? path.join(STATE_DIR, 'state.json') : '';

const app = JSON.parse(fs.readFileSync(APP_DATA_FILE, 'utf8'));

// Public base URLs the app loads; the hosts are the ones in the app's Constants / Retrofit interfaces.
const APP_BASE = 'https://app.scores.example';
const FLAG_BASE = 'https://assets.scores.example/assets/';

function freshState() {
  const s = {
    nextUserId: 1001, nextPostId: 5001, nextRedemptionId: 1,
    users: {}, sessions: {}, tokens: {}, posts: [], events: [], feedback: [], quizFeedback: [],
    redemptions: [], offers: {}, coupons: {}, scratch: {}, predictions: {}, chatRooms: {}, quizRooms: {},
  };
  // Seed users (authors of the seed posts and leaderboard entries) keep their ids from the data.
  for (const u of app.seedUsers || []) {
    s.users[u.id] = newUserRecord(u.id, { name: u.name, phone: u.phone || '', androidId: u.android_id || '' });
    s.users[u.id].points = u.points || 0;
    s.users[u.id].referralCode = u.referralCode || s.users[u.id].referralCode;
    s.nextUserId = Math.max(s.nextUserId, u.id + 1);
  }
  const now = Math.floor(Date.now() / 1000);
  for (const p of app.seedPosts || []) {
    const author = s.users[p.uid] || { name: 'Guest' };
    s.posts.push({
      post_id: String(s.nextPostId++), uid: p.uid, user_name: author.name, post: p.post, tags: p.tags || [],
      img: p.img || '', fileExtention: p.fileExtention || '', isMultimedia: p.img ? 1 : 0,
      time: now - (p.ageMinutes || 0) * 60, flagged: 0, status: 1,
      likes: [p.hearts || 0, p.shares || 0, 0], likedBy: { 1: [], 2: [], 3: [] },
      comments: (p.comments || []).map((c, i) => ({
        comment: c.comment, timestamp: (now - (p.ageMinutes || 0) * 60 + 60 * (i + 1)) * 1000,
        userId: String(c.uid), user_name: (s.users[c.uid] || { name: 'Guest' }).name,
      })),
    });
  }
  for (const [roomId, pin] of Object.entries(app.chatPins || {})) s.chatRooms[roomId] = { pinMsg: pin, history: [] };
  return s;
}

function newUserRecord(id, f) {
  return {
    id, androidId: f.androidId || '', phone: f.phone || '', name: f.name || '', image: f.image || '',
    email: f.email || '', source: f.source || '', appV: f.appV || '', osV: f.osV || '', phoneModel: f.phoneModel || '',
    appToken: '', referralCode: 'CS' + id + crypto.randomBytes(2).toString('hex').toUpperCase(),
    referredBy: 0, invitees: 0, wallet: 0, points: 0, langSub: -1, teamSubs: [], quiz: { played: 0, wins: 0 },
    created: Date.now(),
  };
}

let state = freshState();
if (STATE_FILE && fs.existsSync(STATE_FILE)) {
  try { state = Object.assign(freshState(), JSON.parse(fs.readFileSync(STATE_FILE, 'utf8'))); }
  catch (e) { console.error('state file unreadable, starting fresh:', e.message); }
}

let saveTimer = null;
function flush() {
  if (!STATE_FILE) return;
  clearTimeout(saveTimer);
  saveTimer = null;
  fs.mkdirSync(STATE_DIR, { recursive: true });
  fs.writeFileSync(STATE_FILE + '.tmp', JSON.stringify(state));
  fs.renameSync(STATE_FILE + '.tmp', STATE_FILE);
}
function save() {
  if (STATE_FILE && !saveTimer) saveTimer = setTimeout(flush, 300);
}

function createUser(fields) {
  const id = state.nextUserId++;
  const u = newUserRecord(id, fields);
  state.users[id] = u;
  save();
  return u;
}

function userById(id) {
  const n = parseInt(id, 10);
  return Number.isFinite(n) ? state.users[n] || null : null;
}

// The user of a device: the session user when it belongs to that android id, else the newest one.
function userByAndroidId(androidId, req) {
  if (!androidId) return null;
  const s = req && sessionOf(req);
  const su = s && state.users[s.userId];
  if (su && su.androidId === androidId) return su;
  let best = null;
  for (const u of Object.values(state.users)) if (u.androidId === androidId && (!best || u.id > best.id)) best = u;
  return best;
}

function userByPhone(phone) {
  return Object.values(state.users).find(u => u.phone && u.phone === phone) || null;
}

function userByReferralCode(code) {
  const c = String(code || '').trim().toUpperCase();
  return c ? Object.values(state.users).find(u => u.referralCode.toUpperCase() === c) || null : null;
}

// ---- sessions: cookie "sid" -> {userId, login}
function parseCookies(req) {
  const out = {};
  for (const part of String(req.headers.cookie || '').split(';')) {
    const i = part.indexOf('=');
    if (i > 0) out[part.slice(0, i).trim()] = decodeURIComponent(part.slice(i + 1).trim());
  }
  return out;
}
function sessionOf(req) {
  const sid = parseCookies(req).sid;
  return sid && state.sessions[sid] ? Object.assign({ sid }, state.sessions[sid]) : null;
}
function userOf(req) {
  const s = sessionOf(req);
  return s ? state.users[s.userId] || null : null;
}
function startSession(res, req, userId, login) {
  const cur = sessionOf(req);
  const sid = cur ? cur.sid : crypto.randomBytes(16).toString('hex');
  state.sessions[sid] = { userId, login: !!login };
  res.cookie('sid', sid, { path: '/', httpOnly: true, secure: true, maxAge: 365 * 24 * 3600 * 1000 });
  save();
  return sid;
}
function setSessionLogin(req, login) {
  const s = sessionOf(req);
  if (!s) return false;
  state.sessions[s.sid].login = login;
  save();
  return true;
}

// ---- tokens for the quiz / predictions, from GET /apis/fetch/token
const TOKEN_TTL_MS = 24 * 3600 * 1000;
function issueToken(userId) {
  const t = crypto.randomBytes(12).toString('hex');
  state.tokens[t] = { userId, issued: Date.now() };
  save();
  return t;
}
function userOfToken(token) {
  const t = state.tokens[String(token || '')];
  if (!t || Date.now() - t.issued > TOKEN_TTL_MS) return null;
  return state.users[t.userId] || null;
}

function displayName(u) { return (u && u.name) || (u ? 'Guest' + u.id : 'Guest'); }

module.exports = {
  app, get state() { return state; }, save, flush, APP_BASE, FLAG_BASE,
  createUser, userById, userByAndroidId, userByPhone, userByReferralCode,
  sessionOf, userOf, startSession, setSessionLogin, issueToken, userOfToken, displayName,
};
