// Stand-in for the Cricket Swag app's backend, written for local runs and tests.
// Routes of the Retrofit base host (app.scores.example): /api/... and /apis/... from apiProvider/*.kt.
'use strict';
const fs = require('fs');
const os = require('os');
const path = require('path');
const crypto = require('crypto');
const express = require('express');
const multer = require('multer');
const store = require('./store');

const { app: data } = store;
const POST_PAGE_SIZE = 10;     // community feed / search: 0-based pages
const NEWS_PAGE_SIZE = 10;     // news: 0-based pages
const COMMENT_PAGE_SIZE = 20;  // comments: 0-based pages
const UPLOAD_DIR = process.env.UPLOAD_DIR || path.join(os.tmpdir(), 'swag-stub-uploads');
const LOGIN_SALTS = process.env.LOGIN_SALTS ? process.env.LOGIN_SALTS.split(',')
  : ['API_SALT_1_PLACEHOLDER', 'API_SALT_2_PLACEHOLDER', 'API_SALT_3_PLACEHOLDER', 'API_SALT_4_PLACEHOLDER'];
const rewards = Object.assign({ signupPoints: 0, refereePoints: 0, referrerWallet: 10, minRedeemPoints: 1 }, data.rewards);

const r = express.Router();
r.use(express.urlencoded({ extended: false }));
r.use(express.json());
const upload = multer({ storage: multer.memoryStorage(), limits: { fileSize: 10 * 1024 * 1024 } });

const st = () => store.state;
const gen = (res, status, msg, d) => res.json({ msg: msg || '', data: d === undefined || d === null ? '' : String(d), status });
const int = (v, dflt) => { const n = parseInt(v, 10); return Number.isFinite(n) ? n : dflt; };
const needUser = (req, res) => { const u = store.userOf(req); if (!u) gen(res, 0, 'unknown session'); return u; };

// ---------------------------------------------------------------- identity
r.post('/api/push_app_details', (req, res) => {
  const b = req.body;
  if (!b.android_id) return gen(res, 0, 'android_id missing');
  let u = store.userByAndroidId(b.android_id, req);
  if (!u) u = store.createUser({ androidId: b.android_id });
  for (const [k, f] of [['email', 'email'], ['source', 'source'], ['name', 'name'], ['appV', 'appV'], ['osV', 'osV'], ['phoneModel', 'phoneModel']])
    if (b[k]) u[f] = String(b[k]);
  const cur = store.sessionOf(req);
  store.startSession(res, req, u.id, !!(cur && cur.userId === u.id && cur.login)); // a re-registration keeps a login
  gen(res, 1, 'registered', u.id);
});

function loginData(u) {
  return [String(u.id), u.phone, u.name, u.referralCode, String(u.wallet), String(u.points), String(u.invitees)];
}

r.post('/apis/loginCric', (req, res) => {
  const b = req.body;
  const phone = String(b.phone || '').trim(), aid = String(b.android_id || ''), time = String(b.time || '');
  const expect = crypto.createHash('md5')
    .update(LOGIN_SALTS[0] + phone + LOGIN_SALTS[1] + aid + LOGIN_SALTS[2] + time + LOGIN_SALTS[3]).digest('hex');
  if (!phone || !aid || !time || String(b.hash || '').toLowerCase() !== expect)
    return res.json({ msg: 'invalid login', data: [], status: 0 });
  let u = store.userByPhone(phone);
  let fresh = false;
  if (!u) {
    // First login of this phone: attach it to the device's user when that one has no phone yet.
    const dev = store.userByAndroidId(aid, req);
    u = dev && !dev.phone ? dev : store.createUser({ androidId: aid });
    u.phone = phone;
    u.points += rewards.signupPoints;
    fresh = true;
  }
  u.androidId = aid;
  if (b.user_name) u.name = String(b.user_name);
  if (b.user_image) u.image = String(b.user_image);
  let msg = fresh ? 'account created' : 'logged in';
  if (b.referral) {
    const ref = store.userByReferralCode(b.referral);
    if (!ref || ref.id === u.id) msg += '; invalid referral code';
    else if (u.referredBy) msg += '; referral already applied';
    else {
      u.referredBy = ref.id;
      u.points += rewards.refereePoints;
      ref.invitees += 1;
      ref.wallet += rewards.referrerWallet;
      msg += '; referral applied';
    }
  }
  store.startSession(res, req, u.id, true);
  res.json({ msg, data: loginData(u), status: 1 });
});

r.get('/apis/fetch/profile', (req, res) => {
  const s = store.sessionOf(req), u = store.userOf(req);
  if (!u || !s.login) return res.json({ msg: 'not logged in', data: [], status: 0 });
  res.json({ msg: '', data: loginData(u), status: 1 });
});

r.get('/apis/logoutCric', (req, res) => {
  const s = store.sessionOf(req);
  if (!s || !s.login) return gen(res, 0, 'not logged in');
  store.setSessionLogin(req, false);
  gen(res, 1, 'logged out');
});

r.get('/apis/fetch/token', (req, res) => {
  const u = needUser(req, res);
  if (u) gen(res, 1, '', store.issueToken(u.id));
});

function deviceUser(req, res) {
  const u = store.userByAndroidId(String(req.body.android_id || ''), req);
  if (!u) gen(res, 0, 'unknown android_id');
  return u;
}
r.post('/apis/setapptoken', (req, res) => {
  const u = deviceUser(req, res); if (!u) return;
  if (!req.body.app_token) return gen(res, 0, 'app_token missing');
  u.appToken = String(req.body.app_token); store.save();
  gen(res, 1, 'token stored');
});
r.post('/apis/setsource', (req, res) => {
  const u = deviceUser(req, res); if (!u) return;
  if (!req.body.source) return gen(res, 0, 'source missing');
  u.source = String(req.body.source); store.save();
  gen(res, 1, 'source stored', u.source);
});
r.post('/apis/updateName', (req, res) => {
  const u = deviceUser(req, res); if (!u) return;
  const name = String(req.body.user_name || '').trim();
  if (!name) return gen(res, 0, 'empty name');
  u.name = name; store.save();
  gen(res, 1, 'name updated', name);
});
r.post('/apis/updateImage', (req, res) => {
  const u = deviceUser(req, res); if (!u) return;
  u.image = String(req.body.user_image || ''); store.save();
  gen(res, 1, 'image updated', u.image);
});

const offerKey = b => String(b.android_id || '') + '|' + String(b.offer || '');
r.post('/apis/chekOfferClaim', (req, res) => {
  if (!req.body.android_id || !req.body.offer) return gen(res, 0, 'android_id and offer needed');
  gen(res, 1, '', st().offers[offerKey(req.body)] ? 1 : 0);
});
r.post('/apis/updateClaimedOffer', (req, res) => {
  if (!req.body.android_id || !req.body.offer) return gen(res, 0, 'android_id and offer needed');
  const k = offerKey(req.body);
  if (st().offers[k]) return gen(res, 0, 'offer already claimed');
  st().offers[k] = Date.now(); store.save();
  gen(res, 1, 'offer claimed', req.body.offer);
});

r.post('/apis/post_feedback', (req, res) => {
  const b = req.body;
  if (!String(b.feedback || '').trim() && !int(b.rating, 0)) return res.json('empty feedback');
  st().feedback.push({ rating: int(b.rating, 0), android_id: b.android_id || '', feedback: b.feedback || '', email: b.email || '', number: b.number || '', time: Date.now() });
  store.save();
  res.json('feedback received (' + st().feedback.length + ')'); // the app reads Call<String>: a JSON string
});

function quizFeedback(req, res) {
  const b = req.body || {};
  const text = String(b.feedback || b.comment || '').trim();
  if (!text && !b.rating) return gen(res, 0, 'empty feedback');
  const u = store.userOf(req);
  st().quizFeedback.push({ userId: u ? u.id : 0, feedback: text, rating: String(b.rating || ''), time: Date.now() });
  store.save();
  gen(res, 1, 'thanks', st().quizFeedback.length);
}
r.post('/apis/quizFeedback', quizFeedback);
r.post('/quizFeedback', quizFeedback); // ParentInterface's relative path, JSON {rating, comment}

// ---------------------------------------------------------------- static app data
r.get('/apis/getteamname', (req, res) => res.json({
  data: data.teams.map(t => ({ value: t.name, key: t.short, id: t.id, img: store.FLAG_BASE + t.id + '.png' })), status: 1,
}));
r.get('/apis/getteamsfornotification', (req, res) => {
  const u = store.userOf(req);
  res.json({ msg: '', status: 1, data: data.notificationTeams.map(t => ({
    team_type: t.team_type, team_id: t.team_id, team_name: t.team_name, checked: !!(u && u.teamSubs.includes(t.team_id)),
  })) });
});
r.get('/api/get_app_v_cric', (req, res) => gen(res, data.appVersion ? 1 : 0, '', data.appVersion));
r.get('/apis/get_popup', (req, res) => {
  const p = data.popup;
  if (!p || !p.id) return res.json({ data: { yesText: '', text: '', id: 0 }, status: 0 });
  res.json({ data: { yesText: p.yesText, text: p.text, id: p.id }, status: 1 });
});
r.get('/apis/get_inline_slideshow', (req, res) => res.json({ msg: '', data: data.slides, status: 1 }));
r.get('/apis/getSites', (req, res) => res.json({ data: data.voucherSites, msg: '', status: 1 }));

r.post('/apis/subscribetotopic', (req, res) => {
  const b = req.body, u = store.userById(b.uid);
  if (!u) return gen(res, 0, 'unknown uid');
  const type = int(b.sub_type, -1);
  if (type === 0) {
    u.langSub = int(b.sub_value, -1);
    store.save();
    return gen(res, 1, 'subscribed', 'lang_' + u.langSub);
  }
  if (type === 1) {
    let ids;
    try { ids = JSON.parse(b.sub_team || '[]'); } catch (e) { ids = String(b.sub_team || '').split(','); }
    const known = new Set(data.notificationTeams.map(t => t.team_id));
    u.teamSubs = [...new Set([].concat(ids).map(x => int(x, NaN)).filter(x => known.has(x)))];
    store.save();
    return gen(res, 1, 'subscribed', u.teamSubs.map(x => 'team_' + x).join(','));
  }
  gen(res, 0, 'unknown sub_type');
});

// ---------------------------------------------------------------- news
r.get('/apis/get_news_data', (req, res) => {
  const p = Math.max(0, int(req.query.pageNum, 0));
  const items = data.news.slice(p * NEWS_PAGE_SIZE, (p + 1) * NEWS_PAGE_SIZE);
  res.json({ data: items, status: items.length ? 1 : 0, msg: items.length ? '' : 'no more news' });
});

// ---------------------------------------------------------------- community posts
function postView(p, userId) {
  const uid = int(userId, -1);
  return {
    img: p.img, user_name: p.user_name,
    userLiked: { 1: +p.likedBy[1].includes(uid), 2: +p.likedBy[2].includes(uid), 3: +p.likedBy[3].includes(uid) },
    tags: p.tags, uid: p.uid, isMultimedia: p.isMultimedia, post_id: p.post_id, post: p.post,
    fileExtention: p.fileExtention, flagged: p.flagged, time: p.time, comment_count: p.comments.length,
    likes: p.likes.slice(), status: p.status,
  };
}
const visiblePosts = () => st().posts.filter(p => p.status === 1 && !p.flagged).sort((a, b) => b.time - a.time || b.post_id - a.post_id);
function postPage(list, pageNum) {
  const p = Math.max(0, int(pageNum, 0));
  return list.slice(p * POST_PAGE_SIZE, (p + 1) * POST_PAGE_SIZE);
}
const postData = (res, items, userId) => res.json({ msg: items.length ? '' : 'no posts', data: items.map(p => postView(p, userId)), status: items.length ? 1 : 0 });

r.post('/apis/fetch/v2/communitypost', (req, res) => postData(res, postPage(visiblePosts(), req.body.page_num), req.body.user_id));
r.post('/apis/fetch/searchcommunitypost', (req, res) => {
  const tag = String(req.body.hashtag || '').trim().replace(/^#/, '').toLowerCase();
  if (!tag) return postData(res, [], req.body.user_id);
  const hit = p => p.tags.some(t => t.toLowerCase().replace(/^#/, '') === tag) || p.post.toLowerCase().includes('#' + tag);
  postData(res, postPage(visiblePosts().filter(hit), req.body.page_num), req.body.user_id);
});
r.get('/apis/fetch/trendingposts', (req, res) => {
  const weekAgo = Math.floor(Date.now() / 1000) - 7 * 24 * 3600;
  const score = p => p.likes[0] + 2 * p.likes[1] + p.comments.length;
  const list = visiblePosts().filter(p => p.time >= weekAgo).sort((a, b) => score(b) - score(a)).slice(0, 5);
  postData(res, list, req.query.user_id);
});

r.post('/apis/community/postaction', (req, res) => {
  const b = req.body, u = store.userById(b.user_id);
  const p = st().posts.find(x => x.post_id === String(b.post_id || ''));
  const like = int(b.like, 0), type = int(b.like_type, 0);
  if (!u) return gen(res, 0, 'unknown user');
  if (!p) return gen(res, 0, 'unknown post');
  if (![1, -1].includes(like) || ![1, 2, 3].includes(type)) return gen(res, 0, 'bad action');
  const who = p.likedBy[type], i = type - 1, had = who.includes(u.id);
  if (type === 1) { // heart: one per user, toggled
    if (like === 1 && !had) { who.push(u.id); p.likes[i]++; }
    else if (like === -1 && had) { who.splice(who.indexOf(u.id), 1); p.likes[i]--; }
    else return gen(res, 0, like === 1 ? 'already liked' : 'not liked', p.likes[i]);
  } else if (like === 1) { // WhatsApp share / other: a counter, the user is remembered
    if (!had) who.push(u.id);
    p.likes[i]++;
  } else {
    if (!p.likes[i]) return gen(res, 0, 'nothing to undo', 0);
    p.likes[i]--;
  }
  store.save();
  gen(res, 1, 'ok', p.likes[i]);
});

r.post('/apis/uploads/community/post', upload.any(), (req, res) => {
  const b = req.body, u = store.userById(b.uid);
  const file = (req.files || [])[0];
  if (!u) return gen(res, 0, 'unknown uid');
  if (!file || !file.size) return gen(res, 0, 'image missing');
  const ext = (path.extname(file.originalname || '').slice(1) || (file.mimetype || '').split('/')[1] || '').toLowerCase();
  if (!['jpg', 'jpeg', 'png'].includes(ext)) return gen(res, 0, 'only jpg, jpeg and png images allowed');
  let tags = [];
  try { tags = JSON.parse(b.tags || '[]'); } catch (e) { tags = String(b.tags || '').split(/[\s,]+/); }
  tags = [].concat(tags).map(t => String(t).trim().replace(/^#/, '')).filter(Boolean);
  const id = String(st().nextPostId++);
  fs.mkdirSync(UPLOAD_DIR, { recursive: true });
  fs.writeFileSync(path.join(UPLOAD_DIR, id + '.' + ext), file.buffer);
  st().posts.push({
    post_id: id, uid: u.id, user_name: String(b.user_name || '') || store.displayName(u), post: String(b.post || ''),
    tags, img: store.APP_BASE + '/uploads/' + id + '.' + ext, fileExtention: ext, isMultimedia: int(b.isMultimedia, 1),
    time: Math.floor(Date.now() / 1000), flagged: 0, status: 1, likes: [0, 0, 0], likedBy: { 1: [], 2: [], 3: [] }, comments: [],
  });
  store.save();
  gen(res, 1, 'post uploaded', id);
});

r.get('/uploads/:file', (req, res) => {
  const f = path.basename(req.params.file);
  const full = path.join(UPLOAD_DIR, f);
  if (!/^\d+\.(jpg|jpeg|png)$/.test(f) || !fs.existsSync(full)) return res.status(404).send('not found');
  res.type(f.endsWith('png') ? 'image/png' : 'image/jpeg').send(fs.readFileSync(full));
});

// ---------------------------------------------------------------- comments
r.post('/apis/get_cric_comments', (req, res) => {
  const p = st().posts.find(x => x.post_id === String(req.body.post_id || ''));
  if (!p) return res.json({ msg: 'unknown post', data: [], status: 0 });
  const page = Math.max(0, int(req.body.page_num, 0));
  const list = p.comments.slice().sort((a, b) => b.timestamp - a.timestamp).slice(page * COMMENT_PAGE_SIZE, (page + 1) * COMMENT_PAGE_SIZE);
  res.json({ msg: '', data: list.map(c => Object.assign({ post_id: p.post_id }, c)), status: 1 });
});
r.post('/apis/cric/comments', (req, res) => {
  const b = req.body, u = store.userById(b.user_id);
  const p = st().posts.find(x => x.post_id === String(b.post_id || ''));
  const text = String(b.comment || '').trim();
  if (!u || !p || !text || text.length >= 400) return res.json({ msg: !u ? 'unknown user' : !p ? 'unknown post' : 'bad comment', data: [], status: 0 });
  p.comments.push({ comment: text, timestamp: Date.now(), userId: String(u.id), user_name: String(b.userName || '') || store.displayName(u) });
  store.save();
  res.json({ msg: 'comment added', data: [postView(p, u.id)], status: 1 });
});

// ---------------------------------------------------------------- predictions
const pred = data.predictions;
function leaderboard(matchId) {
  const rows = new Map();
  for (const e of (pred.leaderboards[matchId] || [])) rows.set(e.user_id, Object.assign({}, e));
  for (const e of Object.values(st().predictions[matchId] || {})) rows.set(e.user_id, Object.assign({}, e));
  const list = [...rows.values()].map(e => Object.assign(e, { display_name: e.display_name || store.displayName(store.userById(e.user_id)) }))
    .sort((a, b) => b.points - a.points || b.wins - a.wins || a.user_id - b.user_id);
  list.forEach((e, i) => { e.rank = i > 0 && list[i - 1].points === e.points ? list[i - 1].rank : i + 1; });
  return list;
}
r.get('/apis/fetch/allMatches', (req, res) => res.json({ data: pred.matches, status: 1 }));
r.get('/apis/get/leaderboard', (req, res) => {
  const id = String(req.query.matchId || '');
  if (!pred.matches[id]) return res.json({ data: [], status: 0 });
  const me = store.userOf(req);
  res.json({ status: 1, data: leaderboard(id).map(e => ({
    attempts: e.attempts, display_name: e.display_name, points: e.points, rank: e.rank, user_id: e.user_id, wins: e.wins,
    myScore: !!me && me.id === e.user_id,
  })) });
});
r.get('/apis/fetch/couponCode', (req, res) => {
  const u = needUser(req, res); if (!u) return;
  const id = String(req.query.matchId || '');
  const mine = leaderboard(id).find(e => e.user_id === u.id);
  if (!pred.matches[id]) return gen(res, 0, 'unknown match');
  if (!mine || mine.points <= 0) return gen(res, 0, 'no prediction points for this match');
  const given = st().coupons[id] = st().coupons[id] || {};
  if (given[u.id]) return gen(res, 1, 'already redeemed', given[u.id]);
  const used = new Set(Object.values(given));
  const code = (pred.coupons[id] || []).find(c => !used.has(c));
  if (!code) return gen(res, 0, 'no vouchers left for this match');
  given[u.id] = code; store.save();
  gen(res, 1, 'voucher won', code);
});

// ---------------------------------------------------------------- wallet
r.post('/apis/redeemPointsINR', (req, res) => {
  const u = needUser(req, res); if (!u) return;
  const b = req.body, amount = int(b.amount, 0), type = int(b.type, -1), site = data.voucherSites[String(b.pos)];
  const email = String(b.email || '').trim();
  if (!/^[^@\s]+@[^@\s]+$/.test(email)) return gen(res, 0, 'valid email needed');
  if (!site) return gen(res, 0, 'unknown voucher site');
  if (amount <= 0) return gen(res, 0, 'nothing to redeem');
  let inr;
  if (type === 0) {
    if (amount < rewards.minRedeemPoints) return gen(res, 0, 'at least ' + rewards.minRedeemPoints + ' points needed');
    if (amount > u.points) return gen(res, 0, 'not enough swag points');
    u.points -= amount; inr = Math.floor(amount * 50 / 5000);
  } else if (type === 1) {
    if (amount > u.wallet) return gen(res, 0, 'not enough wallet balance');
    u.wallet -= amount; inr = amount;
  } else return gen(res, 0, 'unknown type');
  const id = st().nextRedemptionId++;
  st().redemptions.push({ id, userId: u.id, email, type, amount, inr, site: site.name, time: Date.now() });
  store.save();
  gen(res, 1, 'Voucher of Rs ' + inr + ' (' + site.name + ') will be sent to ' + email, id);
});

r.get('/apis/getScratchCards', (req, res) => {
  const u = needUser(req, res); if (!u) return;
  const claimed = st().scratch[u.id] = st().scratch[u.id] || {};
  const idx = data.scratchCards.findIndex((c, i) => !claimed[i + 1]);
  if (idx < 0) return res.json({ data: {}, msg: 'no scratch card', status: 0 });
  const c = data.scratchCards[idx], start = u.created;
  res.json({ msg: '', status: 1, data: {
    scratch_id: idx + 1, amount: c.amount, end_time: Math.floor(start / 1000) + c.hoursValid * 3600,
    start_time: new Date(start).toISOString().replace('T', ' ').slice(0, 19), status: 0, unit: c.unit, site: c.site, code: c.code,
  } });
});
r.post('/apis/claimScratchCard', (req, res) => {
  const u = needUser(req, res); if (!u) return;
  const claimed = st().scratch[u.id] = st().scratch[u.id] || {};
  const id = int(req.body.scratch_id, 0), c = data.scratchCards[id - 1];
  const current = data.scratchCards.findIndex((x, i) => !claimed[i + 1]) + 1;
  if (!c || id !== current) return gen(res, 0, 'not your current scratch card');
  if (Date.now() / 1000 > Math.floor(u.created / 1000) + c.hoursValid * 3600) return gen(res, 0, 'scratch card expired');
  claimed[id] = Date.now();
  if (c.unit === 'INR') u.wallet += c.amount; else u.points += c.amount;
  store.save();
  gen(res, 1, 'claimed ' + c.amount + ' ' + c.unit, c.code);
});

// ---------------------------------------------------------------- pages and admin hooks
r.get('/privacy-policy.html', (req, res) => res.type('html').send(
  '<!doctype html>\n<!-- Stand-in for the app backend, written for local runs and tests. -->\n<html><head><meta charset="utf-8"><title>Privacy policy</title></head>' +
  '<body><h1>Privacy policy</h1><p>' + (data.privacyText || '') + '</p></body></html>'));

// Set a chat room's pinned message: roomId, msg (form or JSON). Pushes "pin_change" to the room.
r.post('/admin/pin', (req, res) => {
  const b = req.body || {};
  if (!b.roomId) return gen(res, 0, 'roomId missing');
  require('./chat').setPin(String(b.roomId), String(b.msg || ''));
  gen(res, 1, 'pinned', b.msg || '');
});
// Add or replace a prediction leaderboard row: matchId, user_id, attempts, wins, points.
r.post('/admin/prediction', (req, res) => {
  const b = req.body || {}, id = String(b.matchId || ''), uid = int(b.user_id, 0);
  if (!pred.matches[id] || !store.userById(uid)) return gen(res, 0, 'unknown match or user');
  (st().predictions[id] = st().predictions[id] || {})[uid] = { user_id: uid, attempts: int(b.attempts, 0), wins: int(b.wins, 0), points: int(b.points, 0) };
  store.save();
  gen(res, 1, 'stored', uid);
});

module.exports = r;
