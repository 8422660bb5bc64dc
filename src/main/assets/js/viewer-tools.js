// Plain stand-in for the imaging page script "viewer-tools.js", served from the app's assets.
