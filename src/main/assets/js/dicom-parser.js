// Plain stand-in for the imaging page script "dicom-parser.js", served from the app's assets.
