/* The page's side of the Cordova 2.x stand-in: cordova.exec hands a call to the native bridge
 * (window.cordovaNative, added by DroidGap) and the native side answers through callbackFromNative. */
var cordova = {
	callbacks: {},
	callbackId: 0,
	exec: function (success, fail, service, action, args) {
		var id = service + (cordova.callbackId++);
		cordova.callbacks[id] = { success: success, fail: fail };
		var raw = typeof args === "string" ? args : JSON.stringify(args || {});
		window.cordovaNative.exec(service, action, id, raw);
	},
	callbackFromNative: function (id, ok, message) {
		var cb = cordova.callbacks[id];
		if (!cb) return;
		delete cordova.callbacks[id];
		var f = ok ? cb.success : cb.fail;
		if (typeof f === "function") f(message);
	}
};
