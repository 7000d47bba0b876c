/*
 * Builds an external link action from a template hyperlink whose target is a URL or a file path.
 * apply compiles the enabling condition and the context, title, frame and URL expressions once
 * against the template, and evaluates the frame name right away when it is constant. evaluate runs
 * these per generation step: it may switch the current element to a context element, computes and
 * normalizes the location, and attaches the optional title and target frame. It returns null
 * whenever the link is disabled, its element does not match, or it has no location.
 */
package com.syrenix.generator.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryEvaluator;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateLocation;
import com.syrenix.element.TemplateImpl;
import com.syrenix.element.UrlHyperlink;
import com.syrenix.util.FileUtils;
import com.syrenix.util.Messages;

import java.io.File;

/** This class provides external hyperlink (either URL or relative path) */
public final class HyperlinkUrlElement extends UrlHyperlink
	implements HyperlinkPart, TemplateLocation {

	//--- static data --------------------------------------------------

	private static final String urlLocation = "at Hyperlink URL Expression";

	//--- instance data ------------------------------------------------

	/** Parent element */
	private TemplateLocation parent;
	/** Enabling condition */
	private FlexQuery elementQuery = null;
	/** Context element expression */
	private FlexQuery contextQuery = null;
	/** Hyperlink title expression */
	private FlexQuery titleQuery = null;
	/** Name of targeted frame */
	private FlexQuery targetQuery = null;
	/**
	 * Name of targeted frame, if it could already be evaluated when the
	 * expressions were compiled; otherwise <code>null</code>.
	 */
	private String targetFrame = null;
	/** Url string expression */
	private FlexQuery urlQuery;

	//--- Constructors -------------------------------------------------

	HyperlinkUrlElement() {
		super();
	}

	//--- Getters & Setters --------------------------------------------

	/** Compiles the hyperlink expressions */
	public void apply(XmlGeneratorBase context, TemplateLocation parent)
		throws GeneratorException {
		this.parent = parent;
		TemplateImpl templateImpl = context.template;
		elementQuery = templateImpl.evaluateEnablingCondition(this);
		// Get linked element's context name
		String cname = getContextElementExpr();
		// The context, title and frame expressions are compiled only when their text is non-empty,
		// so their fields stay null otherwise; the URL expression is compiled unconditionally.
		if (Messages.isNotEmpty(cname)) {
			contextQuery =
				templateImpl.createQuery(
					cname,
					GOMElement.CLASS,
					this,
					"at Context Element Expression");
		}
		if (Messages.isNotEmpty(getTitleExpression())) {
			titleQuery =
				templateImpl.createQuery(
					getTitleExpression(),
					FlexQueryTypes.STRING_CLASS,
					this,
					"at Hyperlink Title Expression");
		}
		// Get linked frame name
		if (Messages.isNotEmpty(getTargetFrameExpression())) {
			targetQuery =
				templateImpl.createQuery(
					getTargetFrameExpression(),
					FlexQueryTypes.STRING_CLASS,
					this,
					"at Hyperlink Targeted Frame Name Expression");

			if (targetQuery != null) {
				// evaluate the frame name right now, if possible
				try {
					FlexQueryEvaluator qec = templateImpl.getQueryEngine();
					// A constant frame expression is evaluated once here. An empty result is
					// stored as Messages.EMPTY rather than null, so evaluate reuses it, never
					// evaluates the expression again, and sets no target frame.
					if (targetQuery.isConstant(qec)) {
						Object obj = qec.evaluate(targetQuery);
						String name = (obj != null) ? obj.toString() : null;
						targetFrame =
							Messages.isEmpty(name) ? Messages.EMPTY : name.trim();
					}
				} catch (FlexQueryException qex) {
					throw FlexQueryUtils.wrapException(
						qex,
						this,
						"at Hyperlink Targeted Frame Name Expression");
				}
			}
		}
		urlQuery =
			templateImpl.createQuery(
				getUrl(),
				FlexQueryTypes.STRING_CLASS,
				this,
				urlLocation);
	}

	/** Returns description string */
	public String describeLocation() {
		return Messages.format("at URL HyperLink\n%1%", parent.describeLocation());
	}

	public Template getTemplate() {
		return parent.getTemplate();
	}

	/** Returns the targeted frame name evaluated in advance, if any */
	public String describe() {
		return targetFrame;
	}

	//--- HyperlinkElement methods -------------------------------------

	/**
	 * Evaluate URL string expression, and create internal hyperlink descriptor
	 * at generation runtime.
	 */
	public Hyperlink evaluate(GenContext c, boolean cmp)
		throws GeneratorException {
		// There is no link when cmp is set and this is an alternative link, or when the enabling
		// condition fails.
		if ((cmp && isAlternative())
			|| (elementQuery != null && !c.checkEnabled(elementQuery, this))) {
			return null;
		}
		boolean current = false;
		if (contextQuery != null) {
			ElementNode ne;
			try {
				// When the context element expression yields no element, the link is skipped.
				// Otherwise the element is entered, and current records whether a scope must be
				// left at the end.
				ne = c.findElement(contextQuery, matchingElements);
			} catch (FlexQueryException qex) {
				throw new GeneratorException(
					qex,
					this,
					"at Context Element Expression");
			} catch (DSMException ex) {
				throw new GeneratorException(ex, this);
			}
			if (ne != null) {
				current = c.enterElement(ne);
			} else {
				return null;
			}
		} else {
			// Without a context expression, the current element must match matchingElements
			// whenever that list is set.
			if (matchingElements != null) {
				try {
					if (!c.currentElement().matchesType(matchingElements)) {
						return null;
					}
				} catch (DSMException ex) {
					throw new GeneratorException(ex, this);
				}
			}
		}
		ExternalLinkAction action = null;
		// and location
		String location;
		try {
			location = c.evaluateAsString(urlQuery).trim();
		} catch (FlexQueryException ex) {
			throw new GeneratorException(ex, this, urlLocation);
		}
		// A non-empty location that is not a valid URL is treated as a file path: '/' becomes the
		// platform separator, and an absolute path is made relative through the settings and
		// converted back to '/'. For example, on a platform using backslashes, C:/docs/a.html
		// becomes the absolute file C:\docs\a.html and is replaced by its relative form, while a
		// relative path such as img/a.png stays as it is.
		if (location.length() > 0 && !FileUtils.isValidUrl(location)) {
			File file = new File(location.replace('/', File.separatorChar));
			if (file.isAbsolute()) {
				location =
					c.getSettings().toRelativePath(file).replace(
						File.separatorChar,
						'/');
			}
		}
		// An empty location leaves action null, so the method returns null after leaving the
		// context scope.
		if (location.length() > 0) {
			action = new ExternalLinkAction(location);
			// the title
			if (titleQuery != null) {
				try {
					String title = c.evaluateAsString(titleQuery).trim();
					// A title that is empty after trimming is not set.
					if (title.length() > 0) {
						action.title = title;
					}
				} catch (FlexQueryException ex) {
					throw FlexQueryUtils.wrapException(
						ex,
						this,
						"at Hyperlink Title Expression");
				}
			}
			// and frames
			if (targetQuery != null) {
				try {
					// The precomputed frame name takes precedence over runtime evaluation, and
					// forceTarget is copied only when a non-empty target is set.
					String target =
						targetFrame != null
							? targetFrame
							: c.evaluateAsString(targetQuery).trim();
					if (target.length() > 0) {
						action.targetFrame = target;
						action.forceTarget = isTargetFrameAlways();
					}
				} catch (FlexQueryException ex) {
					throw FlexQueryUtils.wrapException(ex, this, "at Hyperlink Targeted Frame Name Expression");
				}
			}
		}
		// leave the context element
		if (current)
			c.leaveScope();
		// returns action
		return action;
	}

}
