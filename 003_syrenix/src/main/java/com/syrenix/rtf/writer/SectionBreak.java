package com.syrenix.rtf.writer;

import com.syrenix.expression.GeneratorContext;

final class SectionBreak
	{
	private RtfDocumentContext owner;
	
	String	header = null, footer = null;

	SectionBreak( RtfDocumentContext table)	{ owner = table; }
	
	SectionBreak( SectionBreak br)
		{
		// The copy shares the header and footer references, so the identity checks in write see no
		// change.
		owner = br.owner;
		header = br.header;
		footer = br.footer;
		}

	void	write( GeneratorContext g)
		{
		SectionBreak current = owner.currentSection;
		
		if (current != null)
			{
	//	A changed header or footer starts a new section.
			if (header != current.header || footer != current.footer)
				{
				g.writeString( "\\sect\\sectd");
					
				if (owner.isBreakPending())
					owner.writeBreak();
				else
					g.writeString( "\\sbknone");
				
				if (header != current.header)
					g.writeRaw( header);
				
				if (footer != current.footer)
					g.writeRaw( footer);
				}
			}
		else
			{
			// The first section always writes its header and footer.
			g.writeRaw( header);
			g.writeRaw( footer);
			}
		
		owner.currentSection = this;
		// The pending break is cleared even when only \sbknone was written.
		owner.pendingBreak = null;
		}

	}
