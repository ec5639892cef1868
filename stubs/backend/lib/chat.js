// Stand-in for the Cricket Swag app's backend, written for local runs and tests.
// Chat socket (chat.scores.example): switch_room, chat_room, keypress_start, pin_change.
'use strict';
const store = require('./store');
const scores = require('./scores');

const HISTORY_KEEP = 200, HISTORY_SENT = 50, MAX_MSG = 2000;
let io = null;

// The app sends its JSON as a string (Gson().toJson); accept an object too.
function parse(arg) {
  if (arg && typeof arg === 'object') return arg;
  try { return JSON.parse(String(arg)); } catch (e) { return null; }
}

function room(roomId) {
  const rooms = store.state.chatRooms;
  rooms[roomId] = rooms[roomId] || { pinMsg: '', history: [] };
  return rooms[roomId];
}

// Distinct users of the sockets currently in the room.
function members(roomId) {
  const byId = new Map();
  for (const [, s] of io.of('/').sockets) {
    if (s.rooms.has('chat:' + roomId) && s.data.chatUser) byId.set(s.data.chatUser.userId, s.data.chatUser);
  }
  return [...byId.values()];
}

function roomItem(roomId, req) {
  const r = room(roomId);
  const m = scores.matchById(req.matchId);
  const st = m && m.all_static && m.all_static[0];
  const users = members(roomId);
  return {
    userCount: users.length, roomId, roomName: st ? st.team1 + ' vs ' + st.team2 : 'Live chat (' + (req.roomLang || 'English') + ')',
    pinMsg: r.pinMsg, roomImage: st ? 'https://assets.scores.example/assets/' + st.id1 + '.png' : '',
    roomLang: String(req.roomLang || ''), matchId: String(req.matchId || 0), time: Date.now(),
    users: users.map(u => ({ userImage: u.userImage, userName: u.userName, userId: parseInt(u.userId, 10) || 0 })),
    status: 1, chatHistory: r.history.slice(-HISTORY_SENT),
  };
}

function onConnection(socket) {
  socket.on('switch_room', arg => {
    const req = parse(arg);
    if (!req || !req.newRoomId) {
      socket.emit('switch_room', { status: 0, roomId: '', users: [], chatHistory: [] });
      return;
    }
    if (req.oldRoomId && req.oldRoomId !== req.newRoomId) socket.leave('chat:' + req.oldRoomId);
    const u = store.userById(req.userId);
    socket.data.chatUser = { userId: String(req.userId || ''), userName: String(req.userName || store.displayName(u)), userImage: u ? u.image : '' };
    socket.join('chat:' + req.newRoomId);
    socket.emit('switch_room', roomItem(req.newRoomId, req));
  });

  socket.on('chat_room', arg => {
    const m = parse(arg);
    const text = m && typeof m.msg === 'string' ? m.msg : '';
    const ok = m && m.roomId && socket.rooms.has('chat:' + m.roomId) && text.trim() && text.length <= MAX_MSG;
    const out = {
      msg: text, time: (m && Number(m.time)) || Date.now(), userName: String((m && m.userName) || ''),
      userId: String((m && m.userId) || ''), roomId: String((m && m.roomId) || ''), status: ok ? 1 : 0,
      userCount: ok ? members(m.roomId).length : 0,
    };
    if (!ok) { socket.emit('chat_room', out); return; } // refused: only the sender hears, with status 0
    const r = room(m.roomId);
    r.history.push(out);
    if (r.history.length > HISTORY_KEEP) r.history.splice(0, r.history.length - HISTORY_KEEP);
    store.save();
    io.to('chat:' + m.roomId).emit('chat_room', out);
  });

  socket.on('keypress_start', arg => {
    const m = parse(arg);
    if (!m || !m.roomId || !socket.rooms.has('chat:' + m.roomId)) return;
    const name = String(m.userName || 'Someone');
    socket.to('chat:' + m.roomId).emit('keypress_start', {
      msg: name + ' is typing...', time: Date.now(), userName: name, userId: String(m.userId || ''),
      roomId: String(m.roomId), status: 1, userCount: members(m.roomId).length,
    });
  });
}

function setPin(roomId, msg) {
  room(roomId).pinMsg = msg;
  store.save();
  if (io) io.to('chat:' + roomId).emit('pin_change', msg);
}

function start(ioServer) { io = ioServer; }

module.exports = { onConnection, setPin, start };
