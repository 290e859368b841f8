package app.core;

class R {
}
