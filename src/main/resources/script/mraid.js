/*
 * The MRAID object of the OAS SDK's HTML ads (XBannerMraidView injects this file into each ad).
 * The creative calls the MRAID API; requests go to the SDK through the javascript interface
 * window.XMraidWebView (XMraidJsInterface), and the SDK sets state, sizes and features and fires
 * events through the set* and fire* functions below (XMraidConfiguration).
 */
(function () {
  var bridge = window.XMraidWebView;
  var state = "loading", placementType = "inline", viewable = false, orientation = 0;
  var supports = {}, listeners = {};
  var defaultPosition = {}, currentPosition = {}, maxSize = {}, screenSize = {};
  var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
  var resizeProperties = {}, orientationProperties = { allowOrientationChange: true, forceOrientation: "none" };

  function query(properties) {
    var pairs = [];
    for (var name in properties) {
      pairs.push(encodeURIComponent(name) + "=" + encodeURIComponent(properties[name]));
    }
    return pairs.join("&");
  }

  function copy(from, to) {
    for (var name in from) to[name] = from[name];
    return to;
  }

  function numbers(position) {
    var result = {};
    for (var name in position) result[name] = Number(position[name]);
    return result;
  }

  var mraid = window.mraid = {
    // the creative's API
    getVersion: function () { return "2.0"; },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    supports: function (feature) { return supports[feature] === true; },
    getDefaultPosition: function () { return numbers(defaultPosition); },
    getCurrentPosition: function () { return numbers(currentPosition); },
    getMaxSize: function () { return numbers(maxSize); },
    getScreenSize: function () { return numbers(screenSize); },
    getExpandProperties: function () { return copy(expandProperties, {}); },
    getResizeProperties: function () { return copy(resizeProperties, {}); },
    getOrientationProperties: function () { return copy(orientationProperties, {}); },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
    },
    removeEventListener: function (event, listener) {
      var list = listeners[event] || [];
      listeners[event] = listener ? list.filter(function (l) { return l !== listener; }) : [];
    },
    open: function (url) { bridge.open(url); },
    close: function () { bridge.close(); },
    expand: function () { bridge.expand(); },
    resize: function () { bridge.resize(); },
    useCustomClose: function (custom) { mraid.setExpandProperties({ useCustomClose: custom }); },
    setExpandProperties: function (properties) {
      copy(properties, expandProperties);
      bridge.setExpandProperties(query(expandProperties));
    },
    setResizeProperties: function (properties) {
      copy(properties, resizeProperties);
      bridge.setResizeProperties(query(resizeProperties));
    },
    setOrientationProperties: function (properties) {
      copy(properties, orientationProperties);
      bridge.setOrientationProperties(query(orientationProperties));
    },
    createCalendarEvent: function (parameters) { bridge.createCalendarEntry(JSON.stringify(parameters)); },
    storePicture: function (url) { bridge.storePicture(url); },
    playVideo: function (url) { bridge.playVideo(url); },

    // set by the SDK
    setState: function (value) {
      var changed = state !== value;
      state = value;
      if (changed && value !== "loading") mraid.fireEvent("stateChange", value);
    },
    setPlacementType: function (value) { placementType = value; },
    setViewable: function (value) {
      var now = String(value) === "true", changed = now !== viewable;
      viewable = now;
      if (changed) mraid.fireEvent("viewableChange", now);
    },
    setSupports: function (feature, value) { supports[feature] = value; },
    setDefaultPosition: function (position) { defaultPosition = position; },
    setCurrentPosition: function (position) { currentPosition = position; },
    setMaxSize: function (size) { maxSize = size; },
    setScreenSize: function (size) { screenSize = size; },
    setOrientation: function (value) { orientation = value; },
    fireEvent: function (event) {
      var args = Array.prototype.slice.call(arguments, 1);
      (listeners[event] || []).slice().forEach(function (listener) { listener.apply(null, args); });
    },
    fireErrorEvent: function (message, action) { mraid.fireEvent("error", message, action); },
    fireSizeChangeEvent: function (width, height) { mraid.fireEvent("sizeChange", width, height); }
  };

  bridge.mraidLoaded();
})();
