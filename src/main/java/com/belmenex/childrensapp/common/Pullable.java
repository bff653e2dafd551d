/*
 * Reports, through two boolean checks, whether content can be pulled down or up.
 */
package com.belmenex.childrensapp.common;

public abstract interface Pullable
{
  public abstract boolean canPullDown();
  
  public abstract boolean canPullUp();
}
