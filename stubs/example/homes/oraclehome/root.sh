#!/bin/sh
# Root script of the example Oracle home: the stand-in server needs nothing done as root.
exit 0
