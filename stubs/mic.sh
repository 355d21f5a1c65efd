#!/usr/bin/env bash
# Stand-in microphone signal: makes stubs/mic.raw (raw 16 kHz 16-bit mono, 1.5 s) with sox:
# 0.5 s of a 500 Hz tone, 0.25 s of silence, 0.5 s of an 800 Hz tone, 0.25 s of silence, all at
# a fifth of full scale. Feed it in a loop to the stand-in's microphone with
#   while :; do pacat --playback --device=mic --format=s16le --rate=16000 --channels=1 stubs/mic.raw; done
cd "$(dirname "$0")"
sox -D -n -r 16000 -b 16 -c 1 -e signed-integer -t raw mic.raw \
    synth 0.5 sine 500 vol 0.2 pad 0 0.25 : synth 0.5 sine 800 vol 0.2 pad 0 0.25
