/*
 * Access kinds for a research article; ResearchArticle starts as UnknownArticle.
 */
package com.dorbefen.api.research.models;

public enum ResearchArticleType {
	UnknownArticle,
	FreeArticle,
	ChargedArticle,
	TeaserArticle;
}
