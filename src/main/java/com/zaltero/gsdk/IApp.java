package com.zaltero.gsdk;

/**
 * Application callbacks, handed to the engine with PDFLibrary.setAppHandler. The engine keeps the
 * handler; no callback of it is made by any job of this library yet.
 */
public interface IApp {
}
