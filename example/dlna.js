// DLNA casting (UZDLNA) against the renderer stand-in the example starts on 127.0.0.1: search, cast a
// url, pause, play, seek, set the volume, read the position, stop.
var dlna = api.require('UZDLNA');
var steps = [
	['startDLNA', { xh: 0, url: 'http://media.test/movie.mp4' }],
	['pause', {}],
	['play', {}],
	['seek', { process: 90 }],
	['volume', { volume: 30 }],
	['getPosition', {}],
	['stopDLNA', {}]
];
var casting = false;

function log(name, ret, err) {
	console.log('UZDLNA.' + name + ': ' + JSON.stringify(ret) + (err ? ' ' + JSON.stringify(err) : ''));
}

function run(i) {
	if (i < steps.length) {
		dlna[steps[i][0]](steps[i][1], function(ret, err) {
			log(steps[i][0], ret, err);
			run(i + 1);
		});
	}
}

dlna.startSearch({}, function(ret, err) {
	log('startSearch', ret, err);
	// findDevice comes again with the whole list for each renderer found; cast once, to the first.
	if (ret.evenType == 'findDevice' && !casting) {
		casting = true;
		run(0);
	}
});
