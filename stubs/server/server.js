// Stand-in for the app's own server, which can't be had: a small working replacement for its API host
// (gvapi.example), search host (gvs.example), image host (image.example) and user agreement page
// (user.center.example). State lives in memory, seeded from data.json; SMS codes and feedback are printed on stdout.
// Start: node stubs/server/server.js [port] [datafile]; the app reaches it through the JVM proxy setting.
'use strict';
const http = require('http'), fs = require('fs'), path = require('path'), zlib = require('zlib'), crypto = require('crypto');

const db = JSON.parse(fs.readFileSync(process.argv[3] || path.join(__dirname, 'data.json'), 'utf8'));
const { users, games, areas, banners, videos, comments } = db;
const follows = db.follows.map(([uid, buid]) => ({ uid, buid }));          // oldest first
const likes = new Set(db.likes.map(([uid, vid]) => uid + ':' + vid));
const collects = db.collects.map(([uid, vid, fraction]) => ({ uid, vid, fraction }));
const tagNames = {};
Object.values(db.filters).forEach(rows => rows.forEach(r => r.tagList.forEach(t => { tagNames[t.tagId] = t.name; })));
const tokens = new Map(), revoked = new Set(), smsCodes = new Map(), uploads = new Map(), feedbacks = [], reports = [];
let nextUid = Math.max(...users.map(u => +u.uid)) + 1, nextCommentId = Math.max(0, ...comments.map(c => c.commentId)) + 1;

const now = () => Math.floor(Date.now() / 1000);
const fail = (code, msg) => { throw { code, msg }; };
const need = (p, ...keys) => keys.forEach(k => p[k] || fail(1001, '缺少参数 ' + k));
const userOf = uid => users.find(u => u.uid === uid) || fail(1003, '用户不存在');
const videoOf = vid => videos.find(v => v.vid === +vid) || fail(1007, '视频不存在');
const commentOf = id => comments.find(c => c.commentId === +id) || fail(1007, '评论不存在');
const newest = list => list.slice().sort((a, b) => b.ctime - a.ctime);
const page = (list, p) => { const start = Math.max(0, parseInt(p.start) || 0); return list.slice(start, start + (parseInt(p.rows) || 20)); };
const bit = b => (b ? 1 : 0);
const isFollowing = (uid, buid) => follows.some(f => f.uid === uid && f.buid === buid);
const isUrl = s => /^https?:\/\//.test(s);

// Sessions: each login hands out a fresh token; a password reset invalidates the user's tokens (-> 1008).
function issue(u) { const t = crypto.randomBytes(16).toString('hex'); tokens.set(t, u.uid); return t; }
function session(uid, token) { if (tokens.get(token) !== uid) fail(1008, '登录已失效，请重新登录'); return userOf(uid); }
function notRevoked(...ts) { if (ts.some(t => revoked.has(t))) fail(1008, '登录已失效，请重新登录'); }
function revokeAll(u) { for (const [t, uid] of tokens) if (uid === u.uid) { tokens.delete(t); revoked.add(t); } }

// SMS: type 1 register, 2 reset password, 3 bind phone
function checkPhoneFor(type, phone) {
  const owner = users.find(u => u.phone === phone);
  if (!/^1[0-9]{10}$/.test(phone)) fail(1001, '手机号格式不正确');
  if (type === '1' && owner) fail(1005, '该手机号已注册');
  if (type === '2' && !owner) fail(1003, '该手机号未注册');
  if (type === '3' && owner) fail(1006, '该手机号已被绑定');
  return owner;
}
function useCode(type, phone, code) {
  if (smsCodes.get(type + ':' + phone) !== code) fail(1004, '验证码错误');
  smsCodes.delete(type + ':' + phone);
}

// Replies computed for the asking uid
const userOut = (u, viewer) => ({ uid: u.uid, joyuid: u.uid, nickname: u.nickname, headpic: u.headpic, des: u.des, sex: u.sex,
  phone: viewer === u.uid ? u.phone : '', focusStatus: bit(isFollowing(viewer, u.uid)) });
const videoOut = (v, viewer) => { const a = userOf(v.uid); return { vid: v.vid, title: v.title, harPic: v.harPic, playUrl: v.playUrl,
  duration: v.duration, playNum: v.playNum, goodNum: [...likes].filter(k => k.endsWith(':' + v.vid)).length,
  commentNum: comments.filter(c => c.vid === v.vid).length, ctime: v.ctime, uid: v.uid, nickname: a.nickname, headpic: a.headpic,
  tags: v.tagIds.map(t => tagNames[t]).join(','), vdesc: v.vdesc, gid: v.gid, goodStatus: bit(likes.has(viewer + ':' + v.vid)),
  collectStatus: bit(collects.some(c => c.uid === viewer && c.vid === v.vid)), focusStatus: bit(isFollowing(viewer, v.uid)) }; };
const videoList = (list, p) => ({ list: page(list, p).map(v => videoOut(v, p.uid)) });
const replyOut = (c, r) => ({ commentId: c.commentId, uid: r.uid, nickname: userOf(r.uid).nickname, headpic: userOf(r.uid).headpic,
  toUid: r.toUid, toNickname: userOf(r.toUid).nickname, content: r.content, ctime: r.ctime });
const commentOut = (c, viewer) => ({ commentId: c.commentId, vid: c.vid, uid: c.uid, nickname: userOf(c.uid).nickname,
  headpic: userOf(c.uid).headpic, content: c.content, ctime: c.ctime, goodNum: c.good.length, goodStatus: bit(c.good.includes(viewer)),
  replyNum: c.replies.length, commentReplyList: c.replies.slice(0, 2).map(r => replyOut(c, r)) });
const subscribed = uid => (db.subscriptions[uid] || []).length ? db.subscriptions[uid] : games.filter(g => g.default).map(g => g.gid);
const gameOut = (g, uid) => ({ gid: g.gid, name: g.name, icon: g.icon, subscribe: bit(subscribed(uid).includes(g.gid)) });
function toggle(on, has, add, remove, dupMsg, noneMsg) { if (on === has) fail(1009, on ? dupMsg : noneMsg); on ? add() : remove(); return {}; }

// gvapi.example: path -> handler(params, files) returning data
const api = {
  'init/init_data': () => ({ version: db.version }),
  'init/service_time': () => ({ time: String(Date.now()) }),
  'sdk/login': p => {
    need(p, 'phone', 'password');
    const u = users.find(x => x.phone === p.phone) || fail(1003, '该手机号未注册');
    notRevoked(p.token);
    if (u.password !== p.password.toLowerCase()) fail(1002, '密码错误');
    return { uid: u.uid, token: issue(u), bindStatus: !!u.phone };
  },
  'sdk/app_login': p => {
    need(p, 'unionid', 'loginType');
    notRevoked(p.token);
    let u = users.find(x => x.unionid === p.unionid);
    if (!u) users.push(u = { uid: String(nextUid++), phone: '', password: '', nickname: p.nickname || '玩家', des: '', sex: 1,
      headpic: isUrl(p.headpic) ? p.headpic : 'http://image.example/avatar/default.png', unionid: p.unionid });
    return { uid: u.uid, token: issue(u) };
  },
  'sdk/check_phone': p => { need(p, 'joyuid'); return { phone: userOf(p.joyuid).phone || 'null' }; },
  'sdk/send_code': p => {
    need(p, 'phone', 'type');
    if (!['1', '2', '3'].includes(p.type)) fail(1001, '验证码类型错误');
    checkPhoneFor(p.type, p.phone);
    const code = String(crypto.randomInt(100000, 1000000));
    smsCodes.set(p.type + ':' + p.phone, code);
    console.log(`SMS ${p.phone} ${code}`);
    return {};
  },
  'sdk/register': p => {
    need(p, 'phone', 'password', 'code');
    checkPhoneFor('1', p.phone);
    useCode('1', p.phone, p.code);
    const u = { uid: String(nextUid++), phone: p.phone, password: p.password.toLowerCase(), nickname: '玩家' + p.phone.slice(-4),
      headpic: 'http://image.example/avatar/default.png', des: '', sex: 1, unionid: '' };
    users.push(u);
    return { uid: u.uid, token: issue(u) };
  },
  'sdk/reset_password': p => {
    need(p, 'phone', 'password', 'code');
    const u = checkPhoneFor('2', p.phone);
    useCode('2', p.phone, p.code);
    u.password = p.password.toLowerCase();
    revokeAll(u);
    return {};
  },
  'sdk/bind_phone': p => {
    need(p, 'uid', 'phone', 'code');
    const u = userOf(p.uid);
    if (u.phone) fail(1006, '已绑定手机号');
    checkPhoneFor('3', p.phone);
    useCode('3', p.phone, p.code);
    u.phone = p.phone;
    return {};
  },
  'sdk/upload_pic': (p, files) => {
    const f = files.file || fail(1001, '缺少参数 file');
    const ext = (path.extname(f.name).slice(1) || (f.type || '').split('/')[1] || 'png').toLowerCase();
    const key = `upload/${Date.now()}_${uploads.size + 1}.${ext}`;
    uploads.set(key, f);
    return { path: 'http://image.example/' + key };
  },
  'upload/upload_token': p => { need(p, 'path'); return { token: crypto.randomBytes(16).toString('hex') }; },

  'login/phone_login': p => {
    need(p, 'uid', 'phone', 'token');
    const u = session(p.uid, p.token);
    if (u.phone !== p.phone) fail(1002, '手机号与账号不符');
    return userOut(u, u.uid);
  },
  'login/app_login': p => { need(p, 'uid', 'token'); const u = session(p.uid, p.token); return userOut(u, u.uid); },
  'user/user_info': p => {
    need(p, 'buid');
    return { user: userOut(userOf(p.buid), p.uid),
      nums: { attentionNum: follows.filter(f => f.uid === p.buid).length, videoNum: videos.filter(v => v.uid === p.buid).length } };
  },
  'user/update_userinfo': p => {
    need(p, 'uid');
    const u = userOf(p.uid);
    if (p.headpic) u.headpic = p.headpic;
    if (p.nickname) u.nickname = p.nickname;
    if (p.sex === '1' || p.sex === '2') u.sex = +p.sex;
    if ('des' in p) u.des = p.des;
    return {};
  },
  'user/focus_list': p => {
    need(p, 'buid');
    userOf(p.buid);
    return { list: page(follows.filter(f => f.uid === p.buid).reverse(), p).map(f => userOut(userOf(f.buid), p.uid)) };
  },
  'user/focus_user': p => follow(p, true),
  'user/cancel_focus': p => follow(p, false),
  'user/user_suggestion': p => { need(p, 'uid', 'content'); feedbacks.push({ ...p, ctime: now() }); console.log('FEEDBACK ' + JSON.stringify(feedbacks.at(-1))); return {}; },
  'user/user_report': p => { need(p, 'uid', 'vid', 'type'); /^[1-6]$/.test(p.type) || fail(1001, '举报类型错误'); videoOf(p.vid); reports.push({ ...p, ctime: now() }); return {}; },

  'home/home_page': p => ({ banner: banners, game: subscribed(p.uid).map(gid => gameOut(games.find(g => g.gid === gid), p.uid)),
    list: videoList(newest(videos), p).list }),
  'home/video_page': p => ({ list: areas.map(a => ({ ...a,
    videoList: newest(videos.filter(v => v.naviId === a.naviId)).slice(0, 6).map(v => videoOut(v, p.uid)) })) }),
  'home/channel_video': p => { need(p, 'columnId'); return videoList(newest(videos.filter(v => v.naviId === +p.columnId)), p); },
  'game/game_list': p => ({ list: games.map(g => gameOut(g, p.uid)) }),
  'game/subscribe_game': p => {
    need(p, 'uid', 'gids');
    userOf(p.uid);
    const gids = p.gids.split(',').map(Number);
    if (gids.length > 4) fail(1009, '最多订阅4个游戏');
    gids.forEach(gid => games.some(g => g.gid === gid) || fail(1007, '游戏不存在'));
    db.subscriptions[p.uid] = gids;
    return {};
  },
  'video/type_filters': p => {
    need(p, 'gid');
    return { list: (db.filters[p.gid] || []).map(r => ({ name: r.name, tagList: [{ tagId: 0, name: '全部' }, ...r.tagList] })) };
  },
  'video/type_videos': p => {
    need(p, 'gid');
    const ids = (p.typeIds || '').split(',').filter(Boolean).map(Number);
    return videoList(newest(videos.filter(v => v.gid === +p.gid && ids.every(t => v.tagIds.includes(t)))), p);
  },
  'video/collect_videos': p => {
    need(p, 'uid');
    return { list: page(collects.filter(c => c.uid === p.uid).reverse(), p)
      .map(c => ({ ...videoOut(videoOf(c.vid), p.uid), fraction: c.fraction })) };
  },
  'video/my_videos': p => { need(p, 'uid'); userOf(p.uid); return videoList(newest(videos.filter(v => v.uid === p.uid)), p); },
  'video/collect_video': p => collect(p, true),
  'video/cancel_collect': p => collect(p, false),
  'video/batch_delete_collect': p => {
    need(p, 'uid', 'vids');
    const vids = p.vids.split(',').map(Number);
    for (let i = collects.length - 1; i >= 0; i--) if (collects[i].uid === p.uid && vids.includes(collects[i].vid)) collects.splice(i, 1);
    return {};
  },
  'video/batch_delete_video': p => {
    need(p, 'uid', 'vids');
    const vids = p.vids.split(',').map(Number);
    for (let i = videos.length - 1; i >= 0; i--) if (videos[i].uid === p.uid && vids.includes(videos[i].vid)) videos.splice(i, 1);
    for (let i = collects.length - 1; i >= 0; i--) if (!videos.some(v => v.vid === collects[i].vid)) collects.splice(i, 1);
    return {};
  },
  'video/good_video': p => good(p, true),
  'video/cancel_good': p => good(p, false),
  'video/play_video_incr': p => { need(p, 'vid'); videoOf(p.vid).playNum++; return {}; },
  'video/video_detail': p => { need(p, 'vid'); return videoOut(videoOf(p.vid), p.uid); },
  'video/related_videos': p => {
    need(p, 'vid');
    const v = videoOf(p.vid), score = o => (o.gid === v.gid ? 100 : 0) + o.tagIds.filter(t => v.tagIds.includes(t)).length;
    return videoList(videos.filter(o => o !== v).sort((a, b) => score(b) - score(a) || b.ctime - a.ctime), p);
  },

  'comment/comment_list': p => {
    need(p, 'vid');
    videoOf(p.vid);
    const list = comments.filter(c => c.vid === +p.vid).sort((a, b) => b.ctime - a.ctime || b.commentId - a.commentId);
    return { list: page(list, p).map(c => commentOut(c, p.uid)) };
  },
  'comment/reply_list': p => { need(p, 'commentId'); const c = commentOf(p.commentId); return { list: page(c.replies, p).map(r => replyOut(c, r)) }; },
  'comment/add_comment': p => {
    need(p, 'uid', 'vid', 'content');
    userOf(p.uid);
    comments.push({ commentId: nextCommentId++, vid: videoOf(p.vid).vid, uid: p.uid, content: p.content, ctime: now(), good: [], replies: [] });
    return {};
  },
  'comment/comment_reply': p => {
    need(p, 'uid', 'commentId', 'content');
    const c = commentOf(p.commentId), toUid = p.toUid || c.uid;
    userOf(p.uid); userOf(toUid);
    c.replies.push({ uid: p.uid, toUid, content: p.content, ctime: now() });
    return {};
  },
  'comment/comment_praise': p => praise(p, true),
  'comment/cancel_praise': p => praise(p, false),
};

function follow(p, on) {
  need(p, 'uid', 'buid');
  userOf(p.uid); userOf(p.buid);
  if (p.uid === p.buid) fail(1009, '不能关注自己');
  return toggle(on, isFollowing(p.uid, p.buid), () => follows.push({ uid: p.uid, buid: p.buid }),
    () => follows.splice(follows.findIndex(f => f.uid === p.uid && f.buid === p.buid), 1), '已经关注过了', '尚未关注');
}
function collect(p, on) {
  need(p, 'uid', 'vid');
  userOf(p.uid);
  const vid = videoOf(p.vid).vid, i = collects.findIndex(c => c.uid === p.uid && c.vid === vid);
  return toggle(on, i >= 0, () => collects.push({ uid: p.uid, vid, fraction: 0 }), () => collects.splice(i, 1), '已经收藏过了', '尚未收藏');
}
function good(p, on) {
  need(p, 'uid', 'vid');
  userOf(p.uid);
  const key = p.uid + ':' + videoOf(p.vid).vid;
  return toggle(on, likes.has(key), () => likes.add(key), () => likes.delete(key), '已经赞过了', '尚未点赞');
}
function praise(p, on) {
  need(p, 'uid', 'commentId');
  userOf(p.uid);
  const c = commentOf(p.commentId);
  return toggle(on, c.good.includes(p.uid), () => c.good.push(p.uid), () => c.good.splice(c.good.indexOf(p.uid), 1), '已经赞过了', '尚未点赞');
}

// gvs.example
const search = {
  'video/search': p => {
    need(p, 'searchContent');
    const q = p.searchContent.trim().toLowerCase();
    return videoList(newest(videos.filter(v => v.title.toLowerCase().includes(q))), p);
  },
  'api/hotKey': () => ({ list: db.hotWords }),
};

// Static answers: a solid-colour PNG, a few bytes of MP4, small HTML pages
function png(w, h, rgb) {
  const chunk = (type, data) => {
    const head = Buffer.alloc(4), body = Buffer.concat([Buffer.from(type), data]), crc = Buffer.alloc(4);
    head.writeUInt32BE(data.length); crc.writeUInt32BE(zlib.crc32(body));
    return Buffer.concat([head, body, crc]);
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr.set([8, 2, 0, 0, 0], 8);   // 8-bit RGB
  const row = Buffer.alloc(1 + w * 3).map((_, i) => (i ? rgb[(i - 1) % 3] : 0));
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
const PNG = png(160, 90, [0x8e, 0x6b, 0xd8]);
const MP4 = Buffer.from('00000018667479706d703432000000006d7034326973736f0000000866726565', 'hex');
const esc = s => String(s).replace(/[&<>"]/g, ch => `&#${ch.charCodeAt(0)};`);
const html = (title, body) => `<!DOCTYPE html><html><head><meta charset="utf-8"><title>${esc(title)}</title></head><body>${body}</body></html>`;
const PROTOCOL = html('用户协议', '<h1>用户协议</h1><p>欢迎使用游戏视频。使用本应用即表示您同意遵守本协议。</p>'
  + '<p>请勿上传、发布违法或侵权内容；我们会保护您的个人信息，不会向第三方泄露。</p>');

function multipart(body, type, p, files) {
  const sep = '--' + (type.match(/boundary="?([^";]+)"?/) || [])[1];
  for (let i = body.indexOf(sep), next; i >= 0; i = next) {
    const start = i + sep.length + 2;
    if ((next = body.indexOf(sep, start)) < 0) break;
    const part = body.subarray(start, next - 2), split = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, split).toString(), data = part.subarray(split + 4);
    const name = (head.match(/\bname="([^"]*)"/) || [])[1], file = head.match(/filename="([^"]*)"/);
    if (name === undefined) continue;
    if (file) files[name] = { name: file[1], type: (head.match(/content-type:\s*([^\r\n]+)/i) || [])[1], data };
    else p[name] = data.toString();
  }
}

function params(req, url, body) {
  const p = Object.fromEntries(url.searchParams), files = {}, type = req.headers['content-type'] || '';
  if (type.includes('multipart/form-data')) multipart(body, type, p, files);
  else if (type.includes('json')) { try { Object.assign(p, JSON.parse(body.toString() || '{}')); } catch (e) { fail(1001, '参数格式错误'); } }
  else if (body.length) Object.assign(p, Object.fromEntries(new URLSearchParams(body.toString())));
  for (const k in p) p[k] = p[k] === null || p[k] === undefined ? '' : String(p[k]).trim();
  return [Object.assign(Object.create(null), p), files];
}

function handle(req, res, body) {
  const url = new URL(req.url, 'http://' + (req.headers.host || 'gvapi.example'));
  const host = url.hostname, route = url.pathname.replace(/^\/+/, '');
  const send = (type, data, status = 200) => { res.writeHead(status, { 'Content-Type': type, 'Content-Length': data.length }); res.end(data); };
  const json = obj => send('application/json; charset=utf-8', Buffer.from(JSON.stringify(obj)));
  if (route.endsWith('.mp4')) return send('video/mp4', MP4);
  if (host === 'image.example') { const f = uploads.get(route); return f ? send(f.type || 'image/png', f.data) : send('image/png', PNG); }
  if (host === 'user.center.example' && route === 'protocol.html') return send('text/html; charset=utf-8', Buffer.from(PROTOCOL));
  const share = host === 'gvapi.example' && route.match(/^share\/(\d+)\.html$/), v = share && videos.find(x => x.vid === +share[1]);
  if (v) return send('text/html; charset=utf-8', Buffer.from(html(v.title, `<h1>${esc(v.title)}</h1>`
    + `<video src="${esc(v.playUrl)}" poster="${esc(v.harPic)}" controls></video><p>${esc(v.vdesc)}</p>`)));
  const table = host === 'gvs.example' ? search : ['image.example', 'user.center.example'].includes(host) ? {} : api;
  const handler = Object.hasOwn(table, route) && table[route];
  if (!handler) return json({ code: 404, msg: '接口不存在', data: {} });
  try {
    const [p, files] = params(req, url, body);
    json({ code: 200, msg: '成功', data: handler(p, files) });
  } catch (e) {
    if (e instanceof Error) { console.error(e); return json({ code: 500, msg: '服务器内部错误', data: {} }); }
    json({ code: e.code, msg: e.msg, data: {} });
  }
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    try { handle(req, res, Buffer.concat(chunks)); } catch (e) { console.error(e); res.writeHead(400); res.end(); }
  });
});
server.listen(+(process.argv[2] || 0), '127.0.0.1', () => console.log(`listening 127.0.0.1:${server.address().port}`));
