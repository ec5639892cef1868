// Stand-in for the Cricket Swag app's backend, written for local runs and tests.
// Quiz socket (quiz.scores.example): a quiz against a bot.
// check_login -> token_required(bool); token -> quiz_details + validity(bool); start_quiz -> question,
// user_option -> answer_score + correct_answer per question; after the last one quiz_end(roomId).
'use strict';
const crypto = require('crypto');
const store = require('./store');

const cfg = Object.assign({ secondsPerQuestion: 10, questionsPerGame: 5, botAccuracy: 0.6, startDelayMs: 3500, revealMs: 2500, winPoints: 0, botNames: ['Swag Bot'] }, store.app.quiz);
const env = (k, d) => (process.env[k] !== undefined && process.env[k] !== '' ? Number(process.env[k]) : d);
const T = env('QUIZ_SECONDS', cfg.secondsPerQuestion);
const START_DELAY = env('QUIZ_START_DELAY_MS', cfg.startDelayMs);
const REVEAL = env('QUIZ_REVEAL_MS', cfg.revealMs);
const BOT_ACCURACY = env('QUIZ_BOT_ACCURACY', cfg.botAccuracy);
const GRACE_MS = 1000;

const parse = a => { if (a && typeof a === 'object') return a; try { return JSON.parse(String(a)); } catch (e) { return {}; } };
const pick = arr => arr[Math.floor(Math.random() * arr.length)];
const points = (correct, ms) => (correct ? 10 + Math.round(10 * Math.max(0, 1 - ms / (T * 1000))) : 0);
const levelOf = u => 1 + Math.floor(u.quiz.wins / 3);

function questionsFor(lang) {
  const all = cfg.questions;
  const own = all.filter(q => (q.lang || 'English') === lang);
  return own.length >= cfg.questionsPerGame ? own : all.filter(q => (q.lang || 'English') === 'English');
}

// A challenge link (?invitedby=<roomId>) replays the question set of that room.
function prepareGame(user, quizID, lang) {
  const rooms = store.state.quizRooms;
  let roomId = String(quizID || '-1');
  if (!rooms[roomId]) {
    const pool = questionsFor(lang).slice().sort(() => Math.random() - 0.5).slice(0, cfg.questionsPerGame);
    roomId = 'q' + crypto.randomBytes(5).toString('hex');
    rooms[roomId] = { questionIds: pool.map(q => q.id), lang, createdBy: user.id, created: Date.now(), plays: [] };
    store.save();
  }
  const questions = rooms[roomId].questionIds.map(id => cfg.questions.find(q => q.id === id)).filter(Boolean);
  const userLevel = levelOf(user);
  return {
    roomId, questions, index: -1, userScore: 0, botScore: 0, started: false, timers: [], cur: null,
    info: { botLevel: Math.max(1, userLevel + pick([-1, 0, 1])), botName: pick(cfg.botNames), userLevel, userName: store.displayName(user), T, totalQuestions: questions.length },
  };
}

function onConnection(socket) {
  const q = { user: null, quizID: '-1', lang: 'English', game: null };
  const clear = () => { if (q.game) { q.game.timers.forEach(clearTimeout); q.game.timers = []; } };
  const later = (ms, fn) => q.game.timers.push(setTimeout(fn, ms));

  socket.on('check_login', arg => {
    const d = parse(arg);
    if (d.quizID && d.quizID !== '-1') q.quizID = String(d.quizID);
    if (d.lang) q.lang = String(d.lang);
    if (q.user && q.game) { socket.emit('quiz_details', q.game.info); socket.emit('token_required', false); }
    else socket.emit('token_required', true);
  });

  socket.on('token', arg => {
    const d = parse(arg);
    const user = store.userOfToken(d.token);
    if (!user) { socket.emit('validity', false); return; }
    q.user = user;
    if (d.lang) q.lang = String(d.lang);
    clear();
    q.game = prepareGame(user, d.quizID && d.quizID !== '-1' ? d.quizID : q.quizID, q.lang);
    socket.emit('quiz_details', q.game.info);
    socket.emit('validity', true);
  });

  socket.on('start_quiz', () => {
    const g = q.game;
    if (!g || g.started) return;
    g.started = true;
    later(START_DELAY, () => ask(0));
  });

  function ask(i) {
    const g = q.game, qq = g.questions[i];
    g.index = i;
    g.cur = { asked: Date.now(), user: null, bot: null, done: false };
    socket.emit('question', { question: qq.question, timestamp: g.cur.asked, options: { 0: qq.options[0], 1: qq.options[1], 2: qq.options[2], 3: qq.options[3] } });
    // The bot answers after a random delay, right with probability BOT_ACCURACY.
    const botMs = Math.round(T * 1000 * (0.25 + Math.random() * 0.55));
    later(botMs, () => {
      const right = Math.random() < BOT_ACCURACY;
      const wrong = [0, 1, 2, 3].filter(x => x !== qq.answer);
      g.cur.bot = { option: right ? qq.answer : pick(wrong), ms: botMs };
      if (g.cur.user) resolve();
    });
    later(T * 1000 + GRACE_MS, resolve);
  }

  socket.on('user_option', arg => {
    const g = q.game, d = parse(arg);
    if (!g || !g.cur || g.cur.done || g.cur.user) return;
    const serverMs = Date.now() - g.cur.asked;
    const told = Number(d.timestamp);
    const ms = Number.isFinite(told) && told >= 0 && told <= serverMs + 500 ? told : serverMs;
    const option = parseInt(d.option, 10);
    g.cur.user = { option: option >= 0 && option <= 3 ? option : -1, ms };
    if (g.cur.bot) resolve();
  });

  function resolve() {
    const g = q.game;
    if (!g || !g.cur || g.cur.done) return;
    g.cur.done = true;
    clear();
    const answer = g.questions[g.index].answer;
    const u = g.cur.user, b = g.cur.bot;
    g.userScore += u ? points(u.option === answer, u.ms) : 0;
    g.botScore += b ? points(b.option === answer, b.ms) : 0;
    socket.emit('answer_score', { answer, botScore: g.botScore, userScore: g.userScore });
    socket.emit('correct_answer', { answer: String(answer) });
    if (g.index + 1 < g.questions.length) later(REVEAL, () => ask(g.index + 1));
    else later(REVEAL, finish);
  }

  function finish() {
    const g = q.game, u = q.user;
    u.quiz.played += 1;
    if (g.userScore >= g.botScore) { u.quiz.wins += 1; u.points += cfg.winPoints; } // the app shows a tie as a win
    store.state.quizRooms[g.roomId].plays.push({ userId: u.id, userScore: g.userScore, botScore: g.botScore, time: Date.now() });
    store.save();
    socket.emit('quiz_end', g.roomId);
    q.game = null;
  }

  socket.on('disconnect', clear);
}

module.exports = { onConnection };
