/*
 * Read-only holder for a video's width, height and duration in seconds, where a duration of -1.0
 * means the length is not known.
 */
package com.lanrotro.appfront;

public class VideoInfo {
   private float width;
   private float height;
   private double duration;

   public VideoInfo(float width, float height, double duration) {
      this.width = width;
      this.height = height;
      this.duration = duration;
   }

   public float getWidth() {
      return this.width;
   }

   public float getHeight() {
      return this.height;
   }

   public double getDuration() {
      return this.duration;
   }
}
