// Opens a frame, a frame from inline data and a frame group in the window, and logs what the host answers.
console.log('attr 7 is ' + api.attr(7));
console.log('call 2 echoes ' + api.call(2, {msg: 'hello'}));
api.openFrame({name: 'main', url: 'main.html', headers: {'X-Page': 'main'}, bounces: true});
api.openFrame({name: 'note', data: '<p>note</p>'});
api.openFrameGroup({name: 'tabs', index: 0, frames: [
	{name: 'tab1', url: 'tabs/one.html'},
	{name: 'tab2', url: 'tabs/two.html', pageParam: {tab: 2}}
]}, function(ret) {
	console.log('tabs shows ' + ret.index + ' ' + ret.name);
});
api.setFrameGroupIndex('tabs', 1);
console.warn('module "none" is ' + api.require('none'));
