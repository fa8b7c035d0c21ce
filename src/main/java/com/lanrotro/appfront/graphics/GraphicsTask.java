package com.lanrotro.appfront.graphics;

/**
 * A unit of texture bookkeeping that ResultRunnable runs on an executor.
 */
interface GraphicsTask {
    void perform();
}
