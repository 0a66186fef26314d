// Video players (YJOxPlayer) on the media in example/media (paths relative to the working directory,
// the repo root): a fixed list of two videos with playback calls, its info and a screenshot; then a
// feed with a red envelope of 2 s; then the HLS download of a local playlist.
var player = api.require('YJOxPlayer');
var media = 'example/media/';
var stage = 'list';

function log(name, ret) {
	console.log(name + ': ' + JSON.stringify(ret));
}

function call(name, params) {
	player[name](params, function(ret) {
		log(name, name == 'screenShot' ? { code: ret.code, png: ret.base64.substring(0, 12) + '… ' + ret.base64.length } : ret);
	});
}

// First item playing: seek, speed and the readings, then the next item.
function firstPlays() {
	stage = 'second';
	call('seekTo', { position: 4000 });
	call('setSpeed', { speed: 1.5 });
	call('getSpeed', {});
	call('duration', {});
	call('position', {});
	call('isFull', {});
	player.next();
}

// Second item playing: its info and a screenshot; then the list goes and the feed comes.
function secondPlays() {
	stage = 'feed';
	call('getInfo', {});
	call('screenShot', {});
	player.remove();
	player.dbPlay({ hbNum: 2, hbText: '红包', data: [
		{ vid: 'f1', title: 'first', url: media + 'a.mp4', userInfo: { nickname: 'A' } },
		{ vid: 'f2', title: 'second', url: media + 'b.mp4' }
	] });
}

// Every event of the views comes here; the progress ticks (16) are left out.
player.addEventListener({}, function(ret) {
	if (ret.code != 16) {
		log('event', ret);
	}
	if (ret.code == 6 && stage == 'list') {
		firstPlays();
	} else if (ret.code == 6 && stage == 'second') {
		secondPlays();
	} else if (ret.code == 21 && stage == 'feed') {
		// The red envelope is full (2 s of play): the feed's info, then the download.
		stage = 'download';
		call('getInfo', {});
		call('hlsStartDownload', { url: 'file:' + media + 'hls/index.m3u8' });
	}
});
player.fixdPlay({ coreType: 0, x: 0, y: 40, w: 160, h: 120, data: [
	{ vid: 'a', title: 'A', url: media + 'a.mp4', thumb: media + 'thumb.png' },
	{ vid: 'b', title: 'B', url: media + 'b.mp4', thumb: media + 'thumb.png' }
] });
