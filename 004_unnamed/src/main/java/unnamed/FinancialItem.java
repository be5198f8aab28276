package unnamed;

/**
 * Anything that belongs to one financial institution; selecting it makes that institution current.
 */
public class FinancialItem {
    public long financialInstitutionId;
}
