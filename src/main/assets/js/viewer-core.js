// Plain stand-in for the imaging page script "viewer-core.js", served from the app's assets.
