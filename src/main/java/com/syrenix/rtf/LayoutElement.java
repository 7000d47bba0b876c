/*
 * Base for RTF layout elements bound to one generator, whose RTF options the constructor copies.
 * attach must run before use to bind a state and reset the flags.
 */
package com.syrenix.rtf;

import com.syrenix.generator.element.GenContext;
import com.syrenix.model.ContextHolder;

abstract class LayoutElement extends ContextHolder
{
   protected RtfText           format;
   protected RtfGenerator     generator;
   protected RtfState          state;

   protected boolean            wasRoot,
                                   active,
                                   flagged;

   LayoutElement(RtfGenerator host)
   {
      generator = host;
      format = host.rtfOptions;
   }

   protected void attach(RtfState state)
   {
      this.state = state;

      // Only an element attached to the document root starts active, and flagged is cleared on
      // every attach.
      wasRoot = state.isDocumentRoot();
      active = wasRoot;
      flagged = false;
   }

   protected abstract int close(GenContext ctx);

   protected void releaseBuffers()
   {
   }

   protected void setActive(boolean active)
   {
      this.active = active;
   }
}
