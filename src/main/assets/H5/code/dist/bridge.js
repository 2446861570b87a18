// Talks to the app: window.Android4Js.dataReceived takes base64 of {"oper":"subscribe|unsubscribe|publish","payload":{"topic":...}},
// and the app calls onDataFromApp with base64 of {"oper":"publish","payload":<response packet>}.
function send(oper, payload) {
  window.Android4Js.dataReceived(btoa(unescape(encodeURIComponent(JSON.stringify({oper: oper, payload: payload})))));
}

function onDataFromApp(data) {
  var packet = JSON.parse(decodeURIComponent(escape(atob(data))));
  document.getElementById('log').textContent += JSON.stringify(packet.payload) + '\n';
}

window.onload = function () {
  send('subscribe', {topic: 'response/*'});
  send('subscribe', {topic: 'post/*'});
  send('publish', {topic: 'post/page/startShowH5'});
};
