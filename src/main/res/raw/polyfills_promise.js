// Stand-in for the player's Promise polyfill script polyfills.promise.js (the maker's file is not included; blank).
