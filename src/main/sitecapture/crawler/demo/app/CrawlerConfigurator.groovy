// Capture configuration "demo": the site at http://localhost:8000/, following the href and src
// links of its pages.
import com.ralbevex.crawler.LinkExtractor
import com.ralbevex.crawler.impl.PatternLinkExtractor
import com.ralbevex.crawler.remote.di.BaseConfigurator
import com.ralbevex.crawler.remote.di.GlobalConfigurator

public class CrawlerConfigurator extends BaseConfigurator {

    public CrawlerConfigurator(GlobalConfigurator delegate) {
        super(delegate)
    }

    public String[] getStartUri() {
        return ["http://localhost:8000/"] as String[]
    }

    public LinkExtractor createLinkExtractor() {
        return new PatternLinkExtractor('(?:href|src)="(/[^"]*)"', 1)
    }
}
