// The servers the app talks to, on this machine (port 1337, or PORT):
// - /parse: the real parse-server from npm, on PostgreSQL (DATABASE_URI), files on local disk;
// - /create/<id>: stand-in for the message server, which is told of each sent message; it keeps
//   the ids, and GET /create/<id> answers whether that message was announced;
// - /language/translate/v2?q=&target=: stand-in for the translation service, translating word by
//   word from a short list per language, with an error body for a language it lacks.
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = process.env.PORT || 1337;
const words = {
  es: { hello: 'hola', happy: 'feliz', birthday: 'cumpleaños', welcome: 'bienvenido', home: 'casa',
    good: 'buena', luck: 'suerte', love: 'amo', you: 'te', thank: 'gracias', i: 'yo', my: 'mi' },
  fr: { hello: 'bonjour', happy: 'joyeux', birthday: 'anniversaire', welcome: 'bienvenue', home: 'maison',
    good: 'bonne', luck: 'chance', love: 'aime', you: 'te', thank: 'merci', i: 'je', my: 'mon' },
  de: { hello: 'hallo', happy: 'alles', birthday: 'geburtstag', welcome: 'willkommen', home: 'zuhause',
    good: 'viel', luck: 'glück', love: 'liebe', you: 'dich', thank: 'danke', i: 'ich', my: 'mein' },
};

function translate(text, list) {
  return text.replace(/\p{L}+/gu, (word) => {
    const found = list[word.toLowerCase()];
    if (!found) return word;
    return word[0] === word[0].toUpperCase() ? found[0].toUpperCase() + found.slice(1) : found;
  });
}

async function main() {
  const app = express();
  const parse = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/parse',
    appId: 'lingoscroll',
    clientKey: 'lingoscroll-client',
    masterKey: process.env.MASTER_KEY || 'lingoscroll-master',
    serverURL: `http://127.0.0.1:${port}/parse`,
    filesAdapter: new FSFilesAdapter(),
    allowClientClassCreation: true,
    fileUpload: { enableForPublic: true },
  });
  await parse.start();
  app.use('/parse', parse.app);

  const created = new Set();
  app.post('/create/:id', (req, res) => {
    created.add(req.params.id);
    res.json({ created: req.params.id });
  });
  app.get('/create/:id', (req, res) => res.sendStatus(created.has(req.params.id) ? 200 : 404));

  app.get('/language/translate/v2', (req, res) => {
    const { q, target } = req.query;
    if (!q) return res.status(400).json({ error: { code: 400, message: 'Required Text' } });
    if (!words[target]) {
      return res.status(400).json({ error: { code: 400, message: `Invalid Value: target language ${target}` } });
    }
    res.json({ data: { translations: [{ translatedText: translate(q, words[target]) }] } });
  });

  app.listen(port, '127.0.0.1', () => console.log(`listening on ${port}`));
}

main();
