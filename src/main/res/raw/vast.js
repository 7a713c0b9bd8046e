// Stand-in for the player's VAST ads script vast.js (the maker's file is not included; blank).
