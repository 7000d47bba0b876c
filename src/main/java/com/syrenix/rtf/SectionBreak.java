package com.syrenix.rtf;

import com.syrenix.generator.element.GenContext;

final class SectionBreak
	{
	private RtfGenerator owner;
	
	String	headerText = null, footerText = null;

	SectionBreak( RtfGenerator table)	{ owner = table; }
	
	SectionBreak( SectionBreak br)
		{
		// The copy shares the header and footer references, so the identity checks in write see no
		// change.
		owner = br.owner;
		headerText = br.headerText;
		footerText = br.footerText;
		}

	void	writeSection( GenContext g)
		{
		SectionBreak current = owner.tableWriter;
		
		if (current != null)
			{
	//	A changed header or footer starts a new section.
			if (headerText != current.headerText || footerText != current.footerText)
				{
				g.writeString( "\\sect\\sectd");
					
				if (owner.isPaged())
					{
					// The section starts the new page, so its first paragraph takes no \pagebb.
					g.writeString( "\\sbkpage");
					owner.onReset();
					}
				else
					g.writeString( "\\sbknone");
				
				if (headerText != current.headerText)
					g.writeRaw( headerText);
				
				if (footerText != current.footerText)
					g.writeRaw( footerText);
				}
			}
		else
			{
			// The first section always writes its header and footer.
			g.writeRaw( headerText);
			g.writeRaw( footerText);
			}
		
		owner.tableWriter = this;
		}

	}
