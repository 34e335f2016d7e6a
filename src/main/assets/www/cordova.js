/* Stand-in for cordova.js, written for this project: the page side of the Cordova bridge in stubs/org/apache/cordova.
 * cordova.exec(ok, fail, service, action, args) reaches the plugin registered under service in res/xml/config.xml;
 * its answers come back through cordova.callbackFromNative. "deviceready" fires once the page is loaded. */
(function () {
    var callbacks = {}, nextId = 1;
    window.cordova = {
        exec: function (ok, fail, service, action, args) {
            var id = service + nextId++;
            if (ok || fail) {
                callbacks[id] = {ok: ok, fail: fail};
            }
            _cordovaNative.exec(service, action, id, JSON.stringify(args || []));
        },
        callbackFromNative: function (id, isSuccess, status, args, keepCallback) {
            var cb = callbacks[id];
            if (!cb) {
                return;
            }
            if (!keepCallback) {
                delete callbacks[id];
            }
            var f = isSuccess ? cb.ok : cb.fail;
            if (f) {
                f.apply(null, args);
            }
        }
    };
    function ready() {
        document.dispatchEvent(new Event('deviceready'));
    }
    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', ready);
    } else {
        setTimeout(ready, 0);
    }
})();
